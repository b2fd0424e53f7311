/*
 * Lets a driver edit vehicle details and replace photos of three papers (registration, licence and
 * insurance), then posts everything to the server as one multipart form. onCreate fills the form
 * from intent extras and loads the existing paper images with Glide. It also starts a Volley POST
 * whose reply fills a name-to-id map, and the vehicle type picker is built from that map. Each
 * upload label runs a Dexter permission check and then a camera-or-gallery chooser;
 * onActivityResult uses the request code to store a file path and a 300x300 preview for the
 * matching paper. Submit runs EditVehicleInfo in the background, which reads the form, the picked
 * type id and the stored paths, then shows the server's Ack result in a dialog.
 */
package com.talteria.clogisticsdriver.profile.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.talteria.clogisticsdriver.R;
import com.talteria.clogisticsdriver.localstorage.SharedPref;
import com.talteria.clogisticsdriver.utility.ConnectionDetector;
import com.talteria.clogisticsdriver.utility.VolleyClass;
import com.talteria.clogisticsdriver.wshelper.Url;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form state between lifecycle callbacks, the three request-code chains for the papers,
 * the type fetch and the submit task. All of it lives in instance fields, so the dialogs, result
 * handler and background task read and write the same values.
 */
public class VehicleInfoEditActivity extends AppCompatActivity {

    private ImageView back_iv;
    /**
     * Thumbnails of the registration, licence and insurance papers. Each shows the image from the
     * intent until a new pick replaces it, and tapping one opens a larger view of whichever image
     * is current.
     */
    private ImageView rpaper_iv,dlcpaper_iv,ippaper_iv;
    private EditText et_vmodel,et_vnumber,et_dlicense,et_insurance;
    private RelativeLayout vtype_RL;
    private TextView tv_vtype,rpaper_upload,dlcpaper_upload,ippaper_upload,rpaper_View,dlcpaper_View,ippaper_View;
    private Button submit_btn;
    private VolleyClass volleyClass;
    private ConnectionDetector cd;
    private ProgressDialog pd;
    private SharedPref sharedPref;
    /**
     * Values read from the intent extras, except vehicle_typeid, which is set only when the user
     * picks a type in the picker dialog. Until then vehicle_typeid stays null, and submit sends
     * the vehicle_type extra instead.
     */
    private String userid,vehicle_model,v_regno,driver_lnc_no,insuranceno,vehicle_type,vehicle_typeid,vechname;
    /**
     * Image locations of the papers already on file, passed in the intent and handed straight to
     * Glide. They are only displayed and are never uploaded back.
     */
    private String vehiclereg_paper,driver_lncpaper,insurancepaper;
    private ArrayList<String> vtype_list=new ArrayList<>();
    /**
     * Maps each vehicle type name from the server to its id. A LinkedHashMap keeps the server's
     * order, so the picker lists types in response order. A repeated name keeps only the last id
     * it was given. The map stays empty until the fetch reply with Ack 1 arrives.
     */
    private LinkedHashMap<String,String> vtype_list_map;
    /**
     * Rebuilt from the map's keys each time the picker opens, and then indexed by the position of
     * the tapped row.
     */
    private CharSequence[] vehicletype=null;
    /**
     * These hold the 300x300 previews of camera captures and gallery picks of the registration,
     * licence and insurance papers. Each stays null until such a pick.
     */
    Bitmap scaleBitmap_reg_paper,scaleBitmap_lnc_paper,scaleBitmap_ins_paper;
    private static String vech_name="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_info_edit);

        back_iv = findViewById(R.id.back_iv);
        et_vmodel = findViewById(R.id.et_vmodel);
        et_vnumber = findViewById(R.id.et_vnumber);
        et_dlicense = findViewById(R.id.et_dlicense);
        et_insurance = findViewById(R.id.et_insurance);
        vtype_RL = findViewById(R.id.vtype_RL);
        tv_vtype = findViewById(R.id.tv_vtype);
        rpaper_upload = findViewById(R.id.rpaper_upload);
        dlcpaper_upload = findViewById(R.id.dlcpaper_upload);
        ippaper_upload = findViewById(R.id.ippaper_upload);
        rpaper_View = findViewById(R.id.rpaper_View);
        dlcpaper_View = findViewById(R.id.dlcpaper_View);
        ippaper_View = findViewById(R.id.ippaper_View);
        rpaper_iv = findViewById(R.id.rpaper_iv);
        dlcpaper_iv = findViewById(R.id.dlcpaper_iv);
        ippaper_iv = findViewById(R.id.ippaper_iv);
        submit_btn = findViewById(R.id.submit_btn);
        // The map must exist before fetchVehicleTypeList runs, because the Volley response
        // callback writes into it.
        vtype_list_map=new LinkedHashMap<>();
        volleyClass = new VolleyClass(this);
        cd = new ConnectionDetector(this);
        // A single ProgressDialog is shared by every submit: shown in onPreExecute and dismissed
        // in onPostExecute.
        pd = new ProgressDialog(this);
        //*****SharedPreference*****//
        sharedPref = new SharedPref(VehicleInfoEditActivity.this);
        //*****SharedPreference*****//

        userid = sharedPref.getString("USERID");

        vtype_list.add("No Vehicle (Walking or Cycling)");
        vtype_list.add("Motorbike:Accept Up to 10kg");
        vtype_list.add("Car/Sedan:Accept Up to 25kg");
        vtype_list.add("Van:Accept Up to 200kg");
        vtype_list.add("Light Truck:Accept Up to 500kg");
        vtype_list.add("Medium Truck:Accept Up to 1000kg");
        vtype_list.add("Heavy Truck:Accept Up to 3000kg");
        vtype_list.add("Heavy Truck with Trailer:Over 4000kg");

        // Extras are read only when the intent carries a bundle. Without one, every field stays
        // null, the form stays blank and no existing paper images are loaded.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            vehicle_type = getIntent().getExtras().getString("vehicle_type");
            vehicle_model = getIntent().getExtras().getString("vehicle_model");
            v_regno = getIntent().getExtras().getString("vehicle_regno");
            driver_lnc_no = getIntent().getExtras().getString("driver_lncno");
            insuranceno = getIntent().getExtras().getString("insurance_no");

            vehiclereg_paper = getIntent().getExtras().getString("vehicle_reg_paper");
            driver_lncpaper = getIntent().getExtras().getString("driver_lnc_paper");
            insurancepaper = getIntent().getExtras().getString("insurance_paper");
            vechname = getIntent().getExtras().getString("vehicle_name");


        }
        System.out.println("devlog_VehicleInfoEditActivity_Intent_Data "+"Vehicle Type: "+vehicle_type+" Vehicle Model "
                +vehicle_model+" Vehicle RegNo: "+v_regno+" Driver License "+driver_lnc_no+" Insurance No: "+insuranceno);
        System.out.println("devlog_VehicleInfoEditActivity_Intent_Image "+"Vehicle Reg Paper: "+vehiclereg_paper+
                " Driver License Paper: "+driver_lncpaper+" Insurance Paper: "+insurancepaper);

        // The type list is fetched only if a connection exists when the screen opens. Offline, the
        // map stays empty and the picker opens with no rows for the life of this activity
        // instance.
        if (cd.isConnectingToInternet())
        {
            fetchVehicleTypeList();
        }
        else
        {
            Toast.makeText(VehicleInfoEditActivity.this,getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
        }

        // Each field is set only when its extra is non-empty, so an absent value leaves the
        // layout's hint visible instead of blank text.
        if(!TextUtils.isEmpty(vechname)){
            tv_vtype.setText(vechname);
        }
        if(!TextUtils.isEmpty(vehicle_model)){
            et_vmodel.setText(vehicle_model);
        }
        if(!TextUtils.isEmpty(v_regno)){
            et_vnumber.setText(v_regno);
        }
        if(!TextUtils.isEmpty(driver_lnc_no)){
            et_dlicense.setText(driver_lnc_no);
        }
        if(!TextUtils.isEmpty(insuranceno)){
            et_insurance.setText(insuranceno);
        }
        // The three upload labels start parallel chains: permission check, then chooser, then
        // onActivityResult. The chains differ only in their request codes and in the fields they
        // write.
        rpaper_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkPermissionsRegPaper();


            }
        });


        dlcpaper_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionsLncPaper();
            }
        });


        ippaper_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkPermissionsInsPaper();

            }
        });

        // Any exception while loading or wiring this thumbnail is printed and setup continues. If
        // it is thrown before setOnClickListener runs, this thumbnail is left without a tap
        // handler.
        try
        {
            /****Glide***/
            if (!TextUtils.isEmpty(insurancepaper)) {

                // errorOf swaps in the placeholder drawable when the load fails. thumbnail(0.25f)
                // first shows a quarter-size version while the full image loads.
                Glide.with(VehicleInfoEditActivity.this).load(insurancepaper)
                        .apply(RequestOptions.errorOf(R.drawable.placeholder))
                        .thumbnail(0.25f)
                        .into(ippaper_iv);
            }

            ippaper_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new capture or gallery pick for this document is shown from memory.
                    // Otherwise the full view reloads the URL received in the intent, and falls
                    // back to the placeholder drawable on error.
                    if(scaleBitmap_ins_paper!=null){
                        Log.e("file_ins", filePath_ins_paper+"");
                        final Dialog dialog = new Dialog(VehicleInfoEditActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        dialog.setContentView(R.layout.view_paper);
                        ImageView delivery_proof = dialog.findViewById(R.id.delivery_proof);
                        ImageView close_pic = dialog.findViewById(R.id.close_pic);
                        delivery_proof.setImageBitmap(scaleBitmap_ins_paper);

                        close_pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    else
                    {

                        // A new Dialog is built on every tap, and the close icon only dismisses
                        // it. Nothing in the dialog changes the stored paths or bitmaps.
                        final Dialog dialog = new Dialog(VehicleInfoEditActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        dialog.setContentView(R.layout.view_paper);
                        ImageView delivery_proof = dialog.findViewById(R.id.delivery_proof);
                        ImageView close_pic = dialog.findViewById(R.id.close_pic);

                        Glide.with(VehicleInfoEditActivity.this).load(insurancepaper)
                                .apply(RequestOptions.errorOf(R.drawable.placeholder))
                                .thumbnail(0.25f)
                                .into(delivery_proof);

                        close_pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // Same pattern as the insurance block above, for the registration paper: load the existing
        // image, then pick between the in-memory preview and the intent URL on tap.
        try
        {
            /****Glide***/
            if (!TextUtils.isEmpty(vehiclereg_paper)) {
                Glide.with(VehicleInfoEditActivity.this).load(vehiclereg_paper)
                        .apply(RequestOptions.errorOf(R.drawable.placeholder))
                        .thumbnail(0.25f)
                        .into(rpaper_iv);
            }
            rpaper_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The scaled bitmap is set only by a successful pick in onActivityResult. The
                    // preview therefore reflects the newest local choice, while the URL shows what
                    // the server already holds.
                    if(scaleBitmap_reg_paper!=null){
                        final Dialog dialog = new Dialog(VehicleInfoEditActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        dialog.setContentView(R.layout.view_paper);
                        ImageView delivery_proof = dialog.findViewById(R.id.delivery_proof);
                        ImageView close_pic = dialog.findViewById(R.id.close_pic);
                        delivery_proof.setImageBitmap(scaleBitmap_reg_paper);

                        close_pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    else
                    {

                        final Dialog dialog = new Dialog(VehicleInfoEditActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        dialog.setContentView(R.layout.view_paper);
                        ImageView delivery_proof = dialog.findViewById(R.id.delivery_proof);
                        ImageView close_pic = dialog.findViewById(R.id.close_pic);

                        Glide.with(VehicleInfoEditActivity.this).load(vehiclereg_paper)
                                .apply(RequestOptions.errorOf(R.drawable.placeholder))
                                .thumbnail(0.25f)
                                .into(delivery_proof);

                        close_pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        // Same pattern again for the licence paper, tied to dlcpaper_iv and scaleBitmap_lnc_paper.
        try
        {
            /****Glide***/
            if (!TextUtils.isEmpty(driver_lncpaper)) {

                Glide.with(VehicleInfoEditActivity.this).load(driver_lncpaper)
                        .apply(RequestOptions.errorOf(R.drawable.placeholder))
                        .thumbnail(0.25f)
                        .into(dlcpaper_iv);
            }
            dlcpaper_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(scaleBitmap_lnc_paper!=null){
                        final Dialog dialog = new Dialog(VehicleInfoEditActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        dialog.setContentView(R.layout.view_paper);
                        ImageView delivery_proof = dialog.findViewById(R.id.delivery_proof);
                        ImageView close_pic = dialog.findViewById(R.id.close_pic);
                        delivery_proof.setImageBitmap(scaleBitmap_lnc_paper);

                        close_pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    else
                    {

                        final Dialog dialog = new Dialog(VehicleInfoEditActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        dialog.setContentView(R.layout.view_paper);
                        ImageView delivery_proof = dialog.findViewById(R.id.delivery_proof);
                        ImageView close_pic = dialog.findViewById(R.id.close_pic);

                        Glide.with(VehicleInfoEditActivity.this).load(driver_lncpaper)
                                .apply(RequestOptions.errorOf(R.drawable.placeholder))
                                .thumbnail(0.25f)
                                .into(delivery_proof);

                        close_pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }


        // Back closes the screen without saving. Edits and picked images held in fields are
        // discarded with the activity.
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        vtype_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The array is rebuilt on every open, so types that arrive after the screen opened
                // appear the next time the picker is shown.
                vehicletype = vtype_list_map.keySet().toArray(new CharSequence[vtype_list_map.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(VehicleInfoEditActivity.this);
                builder.setItems(vehicletype, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The tapped row's text is both shown and used as the lookup key, so the
                        // label and the id stay paired.
                        tv_vtype.setText(vehicletype[which]);
                        // The lookup uses the trimmed label. If the server name has surrounding
                        // spaces, for example " Van ", the trimmed "Van" is not a key, get returns
                        // null and submit falls back to the vehicle_type extra.
                        vehicle_typeid=vtype_list_map.get(tv_vtype.getText().toString().trim());
                        System.out.println("devlog_VehicleInfoActivity_Selected_Vtype_Id: "+vehicle_typeid);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked at tap time. A new task is created each time because an
                // AsyncTask instance can be executed only once.
                if (cd.isConnectingToInternet())
                {

                    // Creating the task runs its field initialisers here on the main thread, which
                    // captures the form text at the moment of the tap.
                    new EditVehicleInfo().execute();

                }
                else
                {
                    Toast.makeText(VehicleInfoEditActivity.this,getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                }

            }
        });

    }


    //*****RegPaper Upload CheckPermission*******//

    private void checkPermissionsRegPaper()
    {
        // Requests storage and camera permissions together. The chooser opens only when all three
        // are granted. If any is denied, nothing further happens and no message is shown.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {

                            getImageDialogRegPaper();


                        }

                    }

                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
                    {
                        // Continues straight to the system prompt without showing an explanation
                        // first. If the token were not continued, Dexter would not finish the
                        // request.
                        token.continuePermissionRequest();
                    }
                }).check();

    }



    //*****LncPaper Upload CheckPermission*******//

    private void checkPermissionsLncPaper()
    {
        // Same permission flow as the registration paper, ending in the licence chooser.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {

                            getImageDialogLncPaper();


                        }

                    }

                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
                    {
                        token.continuePermissionRequest();
                    }
                }).check();

    }



    //*****InsurancePaper Upload CheckPermission*******//

    private void checkPermissionsInsPaper()
    {
        // Same permission flow again, ending in the insurance chooser.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {

                            getImageDialogInsPaper();


                        }

                    }

                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
                    {
                        token.continuePermissionRequest();
                    }
                }).check();

    }



    //**************Get Image Dailog*******************//

    private void getImageDialogRegPaper(){
        android.app.AlertDialog.Builder getImageFrom = new android.app.AlertDialog.Builder(this);

        // The row index is the array position: 0 for the camera and 1 for the gallery. Reordering
        // these labels would swap the actions.
        final CharSequence[] opsChars = {"Take Image", "Choose from Gallery"};
        getImageFrom.setItems(opsChars, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    // Camera
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The capture intent carries no output location, so the camera app may return
                    // only a small bitmap in the "data" extra. onActivityResult handles that case
                    // when getData is null.
                    startActivityForResult(cameraIntent, RESULT_TAKE_IMAGE_REG_PAPER);

                } else if (which == 1) {
                    // Gallery
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Picks from the external images collection. The result intent carries a
                    // content URI, which getRealPathFromURI turns into a file path.
                    startActivityForResult(i, RESULT_LOAD_IMAGE_REG_PAPER);

                }
                // Dismissing after either choice keeps the chooser from staying behind the
                // launched activity.
                dialog.dismiss();

            }
        });
        android.app.AlertDialog alertDialog = getImageFrom.create();
        alertDialog.show();
    }


    private void getImageDialogLncPaper(){

        // Identical chooser to the registration one, but launched with the licence request codes
        // so the result lands in the licence fields.
        android.app.AlertDialog.Builder getImageFrom = new android.app.AlertDialog.Builder(this);

        final CharSequence[] opsChars = {"Take Image", "Choose from Gallery"};
        getImageFrom.setItems(opsChars, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    // Camera
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, RESULT_TAKE_IMAGE_LNC_PAPER);

                } else if (which == 1) {
                    // Gallery
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, RESULT_LOAD_IMAGE_LNC_PAPER);

                }
                dialog.dismiss();

            }
        });
        android.app.AlertDialog alertDialog = getImageFrom.create();
        alertDialog.show();
    }


    private void getImageDialogInsPaper(){
        // Identical chooser again, with the insurance request codes.
        android.app.AlertDialog.Builder getImageFrom = new android.app.AlertDialog.Builder(this);

        final CharSequence[] opsChars = {"Take Image", "Choose from Gallery"};
        getImageFrom.setItems(opsChars, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    // Camera
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, RESULT_TAKE_IMAGE_INS_PAPER);

                } else if (which == 1) {
                    // Gallery
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, RESULT_LOAD_IMAGE_INS_PAPER);

                }
                dialog.dismiss();

            }
        });
        android.app.AlertDialog alertDialog = getImageFrom.create();
        alertDialog.show();
    }

    //***********************ONACTIVITY FOR IMAGE UPLOAD*******************************//
    private int RESULT_LOAD_IMAGE_REG_PAPER = 450;
    private int RESULT_TAKE_IMAGE_REG_PAPER = 550;
    private Uri selectedImage_reg_paper;
    /**
     * An empty path means no new file was chosen. Submit then sends an empty string part instead
     * of a file part.
     */
    private String filePath_reg_paper = "";

    private int RESULT_LOAD_IMAGE_LNC_PAPER = 650;
    private int RESULT_TAKE_IMAGE_LNC_PAPER = 750;
    private Uri selectedImage_lnc_paper;
    private String filePath_lnc_paper = "";

    private int RESULT_LOAD_IMAGE_INS_PAPER = 850;
    private int RESULT_TAKE_IMAGE_INS_PAPER = 950;
    private Uri selectedImage_ins_paper;
    private String filePath_ins_paper = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //*****REG PAPER ***//
        if (resultCode == RESULT_OK) {
            // This branch reads the result intent without a null check, so it relies on the camera
            // app returning one.
            if (requestCode == RESULT_TAKE_IMAGE_REG_PAPER) {

                selectedImage_reg_paper = data.getData();
                // A null URI means the camera returned only a thumbnail. The bitmap is saved
                // through MediaStore by getImageUri, so the paper has a real file path to upload.
                if(selectedImage_reg_paper ==null) {
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    selectedImage_reg_paper = getImageUri(this, photo);
                    filePath_reg_paper = getRealPathFromURI(selectedImage_reg_paper);
                    Log.e("VeInfo_selectedRegPaper", selectedImage_reg_paper + "+++");
                    System.out.println("devlog_VehicleInfoEditActivity_selectedRegPaper "+selectedImage_reg_paper + "+++");
                } else {
                    filePath_reg_paper =getRealPathFromURI(selectedImage_reg_paper);
                }
                Log.e("VeInfo_selectedRegPaper", filePath_reg_paper + "+++"+selectedImage_reg_paper);
                System.out.println("devlog_VehicleInfoEditActivity_selectedRegPaper "+selectedImage_reg_paper + "+++");

                try {
                    // Decodes the whole file and stretches it to 300x300 without keeping the
                    // aspect ratio. If decodeFile returns null, createScaledBitmap throws, the
                    // catch prints it and the old preview stays, but the new path set above is
                    // still uploaded on submit.
                    scaleBitmap_reg_paper = Bitmap.createScaledBitmap( BitmapFactory.decodeFile(filePath_reg_paper), 300, 300, true);
                    rpaper_iv.setImageBitmap(scaleBitmap_reg_paper);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                Log.e("VeInfo_selectedRegPaper",filePath_reg_paper+"");
                System.out.println("devlog_VehicleInfoEditActivity_Selected_Camera_RegPaperfilepath "+filePath_reg_paper);
            } else if (requestCode == RESULT_LOAD_IMAGE_REG_PAPER && data != null) {



                // Gallery results go straight from the returned content URI to a file path, with
                // no thumbnail fallback, because a pick always identifies an existing item.
                Uri selectedImage = data.getData();
                filePath_reg_paper =getRealPathFromURI(selectedImage);

                try {
                    scaleBitmap_reg_paper = Bitmap.createScaledBitmap( BitmapFactory.decodeFile(filePath_reg_paper), 300, 300, true);

                    rpaper_iv.setImageBitmap(scaleBitmap_reg_paper);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }


                System.out.println("devlog_VehicleInfoEditActivity_Selected_Gallery_RegPaperfilepath "+filePath_reg_paper);
                System.out.println("devlog_VehicleInfoEditActivity_Selected_Gallery_RegPaperfilepath_1 "+scaleBitmap_reg_paper);

            }


            //*****LNC PAPER ***//

            else if (requestCode == RESULT_TAKE_IMAGE_LNC_PAPER) {

                // Same camera handling as the registration branch, writing the licence URI, path
                // and preview.
                selectedImage_lnc_paper = data.getData();
                if(selectedImage_lnc_paper ==null) {
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    selectedImage_lnc_paper = getImageUri(this, photo);
                    filePath_lnc_paper = getRealPathFromURI(selectedImage_lnc_paper);
                    Log.e("VeInfo_selectedLncPaper", selectedImage_lnc_paper + "+++");
                    System.out.println("devlog_VehicleInfoEditActivity_selectedLncPaper "+selectedImage_lnc_paper + "+++");
                } else {
                    filePath_lnc_paper =getRealPathFromURI(selectedImage_lnc_paper);
                }
                Log.e("VeInfo_selectedLncPaper", selectedImage_lnc_paper + "+++"+selectedImage_lnc_paper);
                System.out.println("devlog_VehicleInfoEditActivity_selectedLncPaper "+selectedImage_lnc_paper + "+++");

                try {
                    // Same 300x300 scaling. A failed decode leaves the previous licence preview
                    // but keeps the new path.
                    scaleBitmap_lnc_paper = Bitmap.createScaledBitmap( BitmapFactory.decodeFile(filePath_lnc_paper), 300, 300, true);
                    dlcpaper_iv.setImageBitmap(scaleBitmap_lnc_paper);


                } catch (Exception e1) {
                    e1.printStackTrace();
                }


                Log.e("VeInfo_selectedLncPaper",filePath_lnc_paper+"");
                System.out.println("devlog_VehicleInfoEditActivity_Selected_Camera_LicensePaperfilepath "+filePath_lnc_paper);
            } else if (requestCode == RESULT_LOAD_IMAGE_LNC_PAPER && data != null) {



                // Gallery result for the licence paper, resolved through the DATA column like the
                // registration pick.
                Uri selectedImage = data.getData();
                filePath_lnc_paper =getRealPathFromURI(selectedImage);
                try {
                    scaleBitmap_lnc_paper = Bitmap.createScaledBitmap( BitmapFactory.decodeFile(filePath_lnc_paper), 300, 300, true);

                    dlcpaper_iv.setImageBitmap(scaleBitmap_lnc_paper);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }


                System.out.println("devlog_VehicleInfoEditActivity_Selected_Gallery_LicensePaperfilepath "+filePath_lnc_paper);


            }


            //*****Insurance PAPER ***//

            else if (requestCode == RESULT_TAKE_IMAGE_INS_PAPER) {

                // Camera handling for the insurance paper. The thumbnail fallback writes into
                // MediaStore as above.
                selectedImage_ins_paper = data.getData();
                if(selectedImage_ins_paper==null) {
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    selectedImage_ins_paper = getImageUri(this, photo);
                    filePath_ins_paper = getRealPathFromURI(selectedImage_ins_paper);
                    Log.e("VeInfo_selectedInsPaper", selectedImage_ins_paper + "+++");
                    System.out.println("devlog_VehicleInfoEditActivity_selectedInsPaper "+selectedImage_ins_paper + "+++");
                } else {
                    filePath_ins_paper =getRealPathFromURI(selectedImage_ins_paper);
                }
                Log.e("VeInfo_selectedInsPaper", selectedImage_ins_paper+ "+++"+filePath_ins_paper);
                System.out.println("devlog_VehicleInfoEditActivity_selectedInsPaper "+selectedImage_ins_paper + "+++");

                try {
                    // A successful scale also switches the tap handler on ippaper_iv to the
                    // in-memory preview, because scaleBitmap_ins_paper becomes non-null.
                    scaleBitmap_ins_paper = Bitmap.createScaledBitmap( BitmapFactory.decodeFile(filePath_ins_paper), 300, 300, true);
                    ippaper_iv.setImageBitmap(scaleBitmap_ins_paper);


                } catch (Exception e1) {
                    e1.printStackTrace();
                }


                Log.e("VeInfo_selectedInsPaper",filePath_ins_paper+"");
                System.out.println("devlog_VehicleInfoEditActivity_Selected_Camera_InsurancePaperfilepath "+filePath_ins_paper);
            } else if (requestCode == RESULT_LOAD_IMAGE_INS_PAPER && data != null) {



                // Gallery result for the insurance paper. filePath_ins_paper is what
                // doInBackground attaches as insurance_paper_img.
                Uri selectedImage = data.getData();
                filePath_ins_paper =getRealPathFromURI(selectedImage);

                try {
                    scaleBitmap_ins_paper = Bitmap.createScaledBitmap( BitmapFactory.decodeFile(filePath_ins_paper), 300, 300, true);

                    ippaper_iv.setImageBitmap(scaleBitmap_ins_paper);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }


                System.out.println("devlog_VehicleInfoEditActivity_Selected_Gallery_InsurancePaperfilepath "+filePath_ins_paper);


            }
        }




    }



    /**
     * Queries only the DATA column and returns the first row's value. It returns null when the
     * query finds no rows, and the cursor is closed in both cases.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String path = null;
        String[] proj = { MediaStore.MediaColumns.DATA };
        // The result depends on the provider filling the DATA column. A null path reaching submit
        // counts as empty, so no file part is sent for that paper.
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            path = cursor.getString(column_index);
        }
        cursor.close();
        return path;

    }

    /**
     * insertImage writes the bitmap into the shared image collection under the title "Title" and
     * returns a content URI string, which is parsed so it can go through getRealPathFromURI like
     * any other pick.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /****************FETCHING VEHICLE INFO TYPE FOR DROPDOWN LIST*****************/
    private void fetchVehicleTypeList()
    {
        // The endpoint is sent an empty JSON object as its body.
        JSONObject object=new JSONObject();

        try {
            Log.e("fetch_vehicletype_param", object.toString()+"");
            System.out.println("devlog_VehicleInfoActivity_vehicletype_param "+object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Url.VEHICLE_TYPE, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("VehicleInfoActivity_vehicletype_response ",response.toString()+"");
                        System.out.println("VehicleInfoActivity_vehicletype_Response "+response.toString());


                        try {

                            // Entries are read only when Ack is 1. Any other reply leaves the map
                            // empty, with no message to the user.
                            if (response.optInt("Ack") == 1) {
                                JSONArray jarr = response.getJSONArray("cartype");

                                // optJSONObject and optString avoid exceptions for odd elements,
                                // but a missing car_name becomes an empty-string key and a missing
                                // id becomes an empty-string value.
                                for(int i = 0; i < jarr.length(); i++){
                                    JSONObject jsonObject = jarr.optJSONObject(i);
                                    String vtype_id = jsonObject.optString("id");
                                    String vtype_name = jsonObject.optString("car_name");

                                    // A repeated name overwrites the earlier id while keeping its
                                    // first position, so the picker shows that name once and maps
                                    // it to the later id.
                                    vtype_list_map.put(vtype_name,vtype_id);


                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }

                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Failures are only logged. The picker stays empty and the user is not told.
                Log.e("VehicleInfoActivity_error_in_response","Error: "+error.getMessage());

                if (error.networkResponse != null && error.networkResponse.statusCode!=200){

                }

            }
        })

        {
            // Sends a JSON content type and passes the platform's http.agent system property as
            // the User-agent header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }
            @Override
            public Priority getPriority() {
                // IMMEDIATE lets Volley dispatch this request ahead of lower-priority requests
                // waiting in the same queue.
                return Priority.IMMEDIATE;
            }
        };

        // Volley delivers the reply on the main thread, so the listener can write to the map that
        // the picker reads.
        volleyClass.addToRequestQueue(jsObjRequest);

    }

    /****************END VEHICLE INFO TYPE FOR DROPDOWN LIST****************/
    /***************START EDIT VEHICLE INFO****************/
    private class EditVehicleInfo extends AsyncTask<String, Void, String>
    {
        /**
         * These initialisers read the EditTexts at construction, on the main thread. The worker
         * thread then uses only these captured strings, never the views.
         */
        private String vmodel=et_vmodel.getText().toString();
        private String dlicense=et_dlicense.getText().toString();
        private String vehicle_no=et_vnumber.getText().toString();
        private String insurance_no=et_insurance.getText().toString();
        private String response_str;
        private JSONObject object=new JSONObject();

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, which keeps the user from tapping submit again while
            // the upload is in flight.
            pd.setMessage("Please wait...");
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // A fresh client is created per submit and is shut down in finally, whatever the
            // outcome.
            HttpClient httpClient = new DefaultHttpClient();
            try {

                HttpPost httpPost = new HttpPost(Url.EDIT_VEHICLE_INFO);

                // BROWSER_COMPATIBLE mode writes the parts the way a browser form upload would.
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("id", new StringBody(userid));

                // Example: if the user never opens the picker, vehicle_typeid is null,
                // isEmpty(null) is true, and the vehicle_type extra from the intent is sent as
                // vtype.
                if(TextUtils.isEmpty(vehicle_typeid)){
                    entity.addPart("vtype", new StringBody(vehicle_type));
                }else{
                    entity.addPart("vtype", new StringBody(vehicle_typeid));
                }
                entity.addPart("vno", new StringBody(vehicle_no));
                entity.addPart("vmodel", new StringBody(vmodel));
                entity.addPart("license_no", new StringBody(dlicense));
                entity.addPart("insurance_no", new StringBody(insurance_no));
                // Each paper field is always present in the form: a file part when a new path
                // exists, otherwise an empty string under the same name.
                if(!TextUtils.isEmpty(filePath_reg_paper)){
                    entity.addPart("vpaper_img", new FileBody(new File(filePath_reg_paper)));
                }else {
                    entity.addPart("vpaper_img", new StringBody(""));
                }
                if(!TextUtils.isEmpty(filePath_lnc_paper)){
                    entity.addPart("license_paper_img", new FileBody(new File(filePath_lnc_paper)));
                }else{
                    entity.addPart("license_paper_img", new StringBody(""));
                }
                if(!TextUtils.isEmpty(filePath_ins_paper)){
                    entity.addPart("insurance_paper_img", new FileBody(new File(filePath_ins_paper)));
                    Log.e("InsuranceFilePath++++", filePath_ins_paper);
                }
                else{
                    entity.addPart("insurance_paper_img", new StringBody(""));
                }



                httpPost.setEntity(entity);

                // Blocks this worker thread until the server replies or the call throws. Any
                // exception skips the body read, so response_str stays unset.
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();


                // The whole reply body is read as a string here, and onPostExecute parses it back
                // on the main thread.
                response_str = EntityUtils.toString(resEntity);


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Shutting down the connection manager releases the sockets even when execute or
                // the body read threw.
                httpClient.getConnectionManager().shutdown();
            }

            // If building or sending the request throws, response_str stays null and is returned
            // as is. onPostExecute then fails to parse it and tells the user the details were not
            // updated.
            return response_str;
        }

        @Override
        protected void onPostExecute(String status) {
            // The spinner is dismissed first, so it goes away even when the parse below fails.
            pd.dismiss();
            Log.e("receive",object.toString()+"");

            System.out.println("devlog_VehicleInfoActivity_Response_Status "+status);

            try {
                // This local JSONObject hides the task's object field. Ack and msg are read only
                // from the parsed reply.
                JSONObject object = new JSONObject(status);
                // optInt gives 0 when "Ack" is missing or not a number, so such a reply takes the
                // ack == 0 branch with an empty message. Any value other than 0 or 1 shows nothing
                // at all.
                int ack = object.optInt("Ack");

                if (ack == 1)
                {
                    // On success the user gets both a short toast and a dialog that shows the
                    // server's msg text.
                    Toast.makeText(VehicleInfoEditActivity.this, "Details Updated Successfully", Toast.LENGTH_SHORT).show();
                    final Dialog dialogue_custom = new Dialog(VehicleInfoEditActivity.this);
                    dialogue_custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogue_custom.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Both outcomes use the same dialog layout and differ only in what the
                    // positive button does.
                    dialogue_custom.setContentView(R.layout.ok_cross_btndialog_register);
                    TextView message = dialogue_custom.findViewById(R.id.message);
                    Button positive_button = dialogue_custom.findViewById(R.id.positive_button);

                    message.setText(object.optString("msg"));

                    positive_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogue_custom.dismiss();
                            // Opens the account screen and closes this one, so pressing back does
                            // not return to the edit form. The Ack 0 dialog below only closes and
                            // leaves the form open for correction.
                            startActivity(new Intent(VehicleInfoEditActivity.this,MyAccountActivity.class));
                            finish();
                        }
                    });

                    dialogue_custom.show();
                }
                else if (ack == 0)
                {
                    System.out.println("devlog_RegisterActivity_ACK_Is_0");
                    final Dialog dialogue_custom = new Dialog(VehicleInfoEditActivity.this);
                    dialogue_custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogue_custom.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogue_custom.setContentView(R.layout.ok_cross_btndialog_register);
                    TextView message = dialogue_custom.findViewById(R.id.message);
                    Button positive_button = dialogue_custom.findViewById(R.id.positive_button);

                    // The server's msg is shown as is. optString gives an empty string if msg is
                    // absent, so the dialog can appear blank.
                    message.setText(object.optString("msg"));

                    positive_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogue_custom.dismiss();
                        }
                    });

                    dialogue_custom.show();

                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception during parsing or dialog setup ends here, including an unreadable
                // or missing reply, and the form stays open.
                Toast.makeText(VehicleInfoEditActivity.this, "Details could not be updated", Toast.LENGTH_SHORT).show();
            }

        }
    }
    /***************END EDIT VEHICLE INFO****************/
}
