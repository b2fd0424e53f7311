/*
 * Second sign-up screen for a driver: it gathers vehicle details and three document images, adds
 * them to the profile fields passed in by the previous screen, and posts everything as one
 * multipart request. onCreate reads the intent extras and asks the server for vehicle types, which
 * fill a name-to-id map. That map feeds the type picker dialog. Each upload link checks the
 * storage permission, then opens a file picker under its own request code. onActivityResult stores
 * the chosen path in a field and shows it in the matching text view. Submit validates the form,
 * then runs DriverSignup off the main thread and shows the server's message in a dialog.
 */
package com.talteria.clogisticsdriver.register.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.talteria.clogisticsdriver.R;
import com.talteria.clogisticsdriver.localstorage.SharedPref;
import com.talteria.clogisticsdriver.login.activity.LogInActivity;
import com.talteria.clogisticsdriver.utility.ConnectionDetector;
import com.talteria.clogisticsdriver.utility.CustomProgressDialog;
import com.talteria.clogisticsdriver.utility.VolleyClass;
import com.talteria.clogisticsdriver.wshelper.Url;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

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
 * Holds form state across callbacks: the chosen file paths, the vehicle-type map and the profile
 * values are written by onCreate, the dialogs and onActivityResult, and read later when
 * DriverSignup is built and run.
 */
public class RegisterFinalActivity extends AppCompatActivity {
    public static final int FILE_PICKER_REQUEST_CODE = 1;
    private TextView tv_vtype,tv_vpaper,tv_dlicensepaper,tv_insurancepaper,upload_vpaper,upload_dlicense,upload_insurance;
    private EditText et_vmodel,et_vnumber,et_dlicense,et_insurance;
    private Button btn_submit;
    /**
     * Each document path is set only by onActivityResult for its request code and read by
     * DriverSignup to attach a file part, so a cancelled pick leaves the earlier choice in place.
     */
    private String filePath, vpaper_filepath,dlicense_filepath,insurance_filepath;
    private Uri i_img, v_img, l_img;
    private Handler handler;
    private RelativeLayout vtype_RL;
    private ConnectionDetector cd;
    private SharedPref sharedPref;
    private VolleyClass volleyClass;
    private ArrayList<String> vtype_list = new ArrayList<>();
    /**
     * Vehicle name to server id, filled by fetchVehicleTypeList; insertion order is kept, so the
     * picker lists types in the order the server sent them.
     */
    private LinkedHashMap<String, String> vtype_list_map;
    /**
     * Rebuilt from the map's keys on each tap of the type row, so types that arrive after onCreate
     * still show up.
     */
    private CharSequence[] vehicletype = null;
    /**
     * The id of the type picked in the dialog; DriverSignup looks the id up again from the
     * displayed text rather than reading this field.
     */
    private String vehicle_typeid;
    private CustomProgressDialog pd;
    private Runnable dismissProgressTask;
    /**
     * Profile values from the previous screen's extras, sent as text parts of the sign-up request;
     * pro_imgparam is treated as a file path.
     */
    private String pro_imgparam, firstname_param, lastname_param, phone_param, email_param, password_param;
    /**
     * The three picker request codes differ (1, 5, 8), so onActivityResult can tell which document
     * a returned path belongs to.
     */
    private int FILE_PICKER = 1;
    private int LNCFILE_PICKER = 5;
    private int INSFILE_PICKER = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        vtype_RL = findViewById(R.id.vtype_RL);

        tv_vtype = findViewById(R.id.tv_vtype);
        tv_vpaper = findViewById(R.id.tv_vpaper);
        tv_dlicensepaper = findViewById(R.id.tv_dlicensepaper);
        tv_insurancepaper = findViewById(R.id.tv_insurancepaper);
        upload_vpaper = findViewById(R.id.upload_vpaper);
        upload_dlicense = findViewById(R.id.upload_dlicense);
        upload_insurance = findViewById(R.id.upload_insurance);

        et_vmodel = findViewById(R.id.et_vmodel);
        et_vnumber = findViewById(R.id.et_vnumber);
        et_dlicense = findViewById(R.id.et_dlicense);
        et_insurance = findViewById(R.id.et_insurance);

        btn_submit = findViewById(R.id.btn_submit);

        cd = new ConnectionDetector(this);
        sharedPref = new SharedPref(this);
        volleyClass = new VolleyClass(this);

        vtype_list_map = new LinkedHashMap<>();

        setupUI(findViewById(R.id.register_parent_LL));

        vtype_list.add("No Vehicle (Walking or Cycling)" );
        vtype_list.add("Motorbike:Accept Up to 10kg" );
        vtype_list.add("Car/Sedan:Accept Up to 25kg" );
        vtype_list.add("Van:Accept Up to 200kg" );
        vtype_list.add("Light Truck:Accept Up to 500kg" );
        vtype_list.add("Medium Truck:Accept Up to 1000kg" );
        vtype_list.add("Heavy Truck:Accept Up to 3000kg" );
        vtype_list.add("Heavy Truck with Trailer:Over 4000kg" );

        // Without extras, the profile fields stay null, so the sign-up request fails to build and
        // the user is told it failed.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pro_imgparam = bundle.getString("pro_img");
            firstname_param = bundle.getString("first_name");
            lastname_param = bundle.getString("last_name");
            phone_param = bundle.getString("phone");
            email_param = bundle.getString("email");
            password_param = bundle.getString("password");
            System.out.println("kiran_RegisterActivity_Intent_Data "+pro_imgparam+" "+firstname_param+" "+lastname_param+" "+phone_param+" "+email_param);
        }

        // The type list is fetched only once here; without a connection the map stays empty and
        // the type dialog opens with no items.
        if (cd.isConnectingToInternet()) {
            fetchVehicleTypeList();
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        vtype_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keys are copied at tap time, so the dialog shows whatever the fetch has put in
                // the map so far.
                vehicletype = vtype_list_map.keySet().toArray(new CharSequence[vtype_list_map.size()]);
               AlertDialog.Builder builder = new AlertDialog.Builder(RegisterFinalActivity.this);
               builder.setItems(vehicletype, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       tv_vtype.setText(vehicletype[which]);
                       // The id is found by the trimmed label just shown, which is the same key
                       // that was taken from the map.
                       vehicle_typeid = vtype_list_map.get(tv_vtype.getText().toString().trim());
                       System.out.println("kiran_RegisterActivity_Selected_Vtype_Id: "+vehicle_typeid);
                   }
               });
               AlertDialog alertDialog = builder.create();
               alertDialog.show();
            }
        });

        upload_vpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for storage read access before browsing; granted opens the
                // registration-paper picker, refused shows a toast and opens nothing.
                Dexter.withActivity(RegisterFinalActivity.this)
                        .withPermissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    VpaperFilePicker();
                                } else {
                                    showError();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                                // Continues the system prompt at once, without showing the user an
                                // explanation first.
                                token.continuePermissionRequest();
                            }
                        })
                        .check();
            }
        });

        upload_dlicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dexter.withActivity(RegisterFinalActivity.this)
                        .withPermissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    LpaperFilePicker();
                                } else {
                                    showError();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        })
                        .check();
            }
        });

        upload_insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dexter.withActivity(RegisterFinalActivity.this)
                        .withPermissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    InsuranceFilePicker();
                                } else {
                                    showError();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        })
                        .check();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   validateInput();
            }
        });

        // Runs after the listeners are set; showProgress and hideProgress check pd for null, so
        // they stay harmless if called before this point.
        customprogressdialog();
    }

    public static final int PERMISSIONS_REQUEST_CODE = 0;

    private void showError() {
        Toast.makeText(this, "Allow external storage reading", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the file browser for the registration paper under FILE_PICKER. The regex is
     * case-sensitive, so "scan.jpg" is listed but "scan.JPG" is not.
     */
    private void VpaperFilePicker() {

        new MaterialFilePicker()
                .withActivity(RegisterFinalActivity.this)
                .withRequestCode(FILE_PICKER)
                .withFilter(Pattern.compile(".*\\.(jpg|png|bmp|gif|webp)$")) // Filtering files and directories by file name using regexp
                .withHiddenFiles(true) // Show hidden files and folders
                .start();
    }

    private void LpaperFilePicker() {

        new MaterialFilePicker()
                .withActivity(RegisterFinalActivity.this)
                .withRequestCode(LNCFILE_PICKER)
                .withFilter(Pattern.compile(".*\\.(jpg|png|bmp|gif|webp)$")) // Filtering files and directories by file name using regexp
                .withHiddenFiles(true) // Show hidden files and folders
                .start();
    }

    private void InsuranceFilePicker() {

        new MaterialFilePicker()
                .withActivity(RegisterFinalActivity.this)
                .withRequestCode(INSFILE_PICKER)
                .withFilter(Pattern.compile(".*\\.(jpg|png|bmp|gif|webp)$")) // Filtering files and directories by file name using regexp
                .withHiddenFiles(true) // Show hidden files and folders
                .start();
    }

    /**
     * Creates the spinner dialog used by showProgress and hideProgress. It also builds a Runnable
     * that dismisses the dialog only if it is still showing.
     */
    private void customprogressdialog() {
        handler = new Handler();
        pd = new CustomProgressDialog(RegisterFinalActivity.this, R.drawable.spinner);

        dismissProgressTask = new Runnable() {
            public void run() {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
        };
    }

    private boolean doubleBackToExitPressedOnce = false;

    /**
     * A first press only arms a flag and shows a hint; a second press inside the window passes to
     * the default handling, which closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Url.showToast(RegisterFinalActivity.this, "Please click back again to exit");
            // Clears the flag after 2000 ms. For example, presses at 0 ms and 1500 ms exit, while
            // presses at 0 ms and 2500 ms only show the hint twice.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs RESULT_OK, so a cancelled picker changes nothing. The codes are
        // distinct, so at most one branch runs, storing the "result_file_path" extra and showing
        // it as the field's text.
        if (requestCode == FILE_PICKER && resultCode == RESULT_OK) {
            vpaper_filepath = data.getStringExtra("result_file_path");
            tv_vpaper.setText(vpaper_filepath);
        }

        if (requestCode == LNCFILE_PICKER && resultCode == RESULT_OK) {
            dlicense_filepath = data.getStringExtra("result_file_path");
            tv_dlicensepaper.setText(dlicense_filepath);
        }

        if (requestCode == INSFILE_PICKER && resultCode == RESULT_OK) {
            insurance_filepath = data.getStringExtra("result_file_path");
            tv_insurancepaper.setText(insurance_filepath);
        }

    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
     * row. It logs the file's size in whole kilobytes before returning the path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String path = null;
        String[] proj = {MediaStore.MediaColumns.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            path = cursor.getString(column_index);
        }
        cursor.close();
        File f = new File(path);
        // Integer division truncates, so a 2047-byte file logs 1 and a 500-byte file logs 0.
        long file = f.length() / 1024;
        Log.e("file", "" + file);
        return path;
    }

    /**
     * Saves the bitmap into the device's image store titled "Title" and turns the returned
     * location string into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 75, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Shows a titleless dialog with one message and a button that only closes it; validateInput
     * uses it to report the first missing field.
     */
    private void showdialog(String text) {
        final Dialog dialog = new Dialog(RegisterFinalActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.check_dialog);
        TextView message = dialog.findViewById(R.id.message);
        Button positive_button = dialog.findViewById(R.id.positive_button);
        message.setText(text);
        positive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    /**
     * Checks fields top to bottom and reports only the first empty one, so a user with several
     * blanks fixes them one at a time. The three paper checks read the text views that
     * onActivityResult fills, not the path fields.
     */
    private void validateInput() {
        if (TextUtils.isEmpty(tv_vtype.getText().toString())) {
            showdialog("Select Vehicle Type");
        } else if (TextUtils.isEmpty(et_vmodel.getText().toString())) {
            showdialog("Enter Vehicle Model");
        } else if (TextUtils.isEmpty(et_vnumber.getText().toString())) {
            showdialog("Enter Vehicle Registration Number");
        } else if (TextUtils.isEmpty(et_dlicense.getText().toString())) {
            showdialog("Enter Driver License");
        } else if (TextUtils.isEmpty(et_insurance.getText().toString())) {
            showdialog("Enter Insurance Policy Number");
        }else if (TextUtils.isEmpty(tv_vpaper.getText().toString())) {
            showdialog("Select Registration Paper");
        }else if (TextUtils.isEmpty(tv_dlicensepaper.getText().toString())) {
            showdialog("Select License Paper");
        }else if (TextUtils.isEmpty(tv_insurancepaper.getText().toString())) {
            showdialog("Select Insurance Paper");
        } else if (cd.isConnectingToInternet()) {
            new DriverSignup().execute();
        } else {
            Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts an empty JSON object to the vehicle-type endpoint through the shared Volley queue; the
     * reply comes back on the listener asynchronously, so the map is filled some time after
     * onCreate returns.
     */
    private void fetchVehicleTypeList() {
        JSONObject object = new JSONObject();
        try {
            Log.e("fetch_vehicletype_param", "" + object.toString());
            System.out.println("kiran_RegisterActivity_vehicletype_param "+object.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        final JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, Url.VEHICLE_TYPE, object, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("RegisterActivity_vehicletype_response ", "" + response.toString());
                        System.out.println("RegisterActivity_vehicletype_Response "+response.toString());
                        try {
                            // optInt returns 0 when "Ack" is missing, so a reply without it adds
                            // no types.
                            if(response.optInt("Ack")==1){
                                JSONArray jarr=response.getJSONArray("cartype");
                                for (int i=0;i<jarr.length();i++) {
                                    JSONObject jsonObject = jarr.optJSONObject(i);
                                    String vtype_id = jsonObject.optString("id");
                                    String vtype_name = jsonObject.optString("car_name");
                                    // A name sent twice keeps its first position in the map but
                                    // takes the later id.
                                    vtype_list_map.put(vtype_name, vtype_id);
                                }

                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("RegisterActivity_error_in_response", "Error: " + error.getMessage());

                        if (error.networkResponse != null && error.networkResponse.statusCode == 200) {

                        } else {

                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }

            @Override
            public Priority getPriority() {
                // Asks the queue to run this request ahead of lower-priority ones, since the
                // picker depends on it.
                return Priority.IMMEDIATE;
            }

        };

        volleyClass.addToRequestQueue(jsObjRequest);
    }

    /**
     * Builds and sends the multipart sign-up request on a background thread, then reports the
     * result on the main thread.
     */
    private class DriverSignup extends AsyncTask<Void, Void, String> {
        /**
         * Field initialisers run when validateInput calls new DriverSignup(), on the main thread,
         * so the form is read there and doInBackground uses these copies instead of touching
         * views.
         */
        private String vtype = vtype_list_map.get(tv_vtype.getText().toString().trim());
        private String vmodel = et_vmodel.getText().toString();
        private String dlicense = et_dlicense.getText().toString();
        private String vehicle_no = et_vnumber.getText().toString();
        private String insurance_no = et_insurance.getText().toString();

        @Override
        protected void onPreExecute() {
            // The spinner stays up until onPostExecute hides it, whether the request succeeds or
            // fails.
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Returns the response body as text, or null if the request throws or the response has
            // no entity; onPostExecute handles both cases.
            HttpClient client = new DefaultHttpClient();
            try {
                HttpPost post = new HttpPost(Url.SignUp);
                // BROWSER_COMPATIBLE mode writes headers the way a web form upload would; every
                // field is added as a separate named part.
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("first_name", new StringBody(firstname_param));
                entity.addPart("last_name", new StringBody(lastname_param));
                entity.addPart("email", new StringBody(email_param));
                entity.addPart("password", new StringBody(password_param));
                entity.addPart("device_type", new StringBody("Android"));
                // Reads the device token stored under "DEVICE_TOKEN_ID" in shared preferences; it
                // is read only here, at send time.
                entity.addPart("device_token_id", new StringBody(sharedPref.getString("DEVICE_TOKEN_ID")));
                entity.addPart("phone", new StringBody(phone_param));
                entity.addPart("vtype", new StringBody(vtype));
                entity.addPart("vmodel", new StringBody(vmodel));
                entity.addPart("license_no", new StringBody(dlicense));

                // A chosen document is sent as a file part. With no path, an empty text part with
                // the same name is sent, so the server always receives the field.
                if (!TextUtils.isEmpty(vpaper_filepath)) {
                    entity.addPart("vpaper_img", new FileBody(new File(vpaper_filepath)));
                    Log.e("VechileProImgPath++++", vpaper_filepath);
                } else {
                    entity.addPart("vpaper_img", new StringBody(""));
                }
                if (!TextUtils.isEmpty(dlicense_filepath)) {
                    entity.addPart("license_paper_img", new FileBody(new File(dlicense_filepath)));
                    Log.e("LicenseProImgPath++++", dlicense_filepath);
                } else {
                    entity.addPart("license_paper_img", new StringBody(""));
                }

                if (!TextUtils.isEmpty(pro_imgparam)) {
                    entity.addPart("profile_img", new FileBody(new File(pro_imgparam)));
                    Log.e("RegisterProImgPath++++", pro_imgparam);
                } else {
                    entity.addPart("profile_img", new StringBody(""));
                }
                entity.addPart("vno", new StringBody(vehicle_no));
                if (!TextUtils.isEmpty(insurance_filepath)) {
                    entity.addPart("insurance_paper_img", new FileBody(new File(insurance_filepath)));
                    Log.e("InsuranceFilePath++++", insurance_filepath);
                } else {
                    entity.addPart("insurance_paper_img", new StringBody(""));
                }
                entity.addPart("insurance_no", new StringBody(insurance_no));

                post.setEntity(entity);
                // Runs the request synchronously, which is allowed here only because this is the
                // background thread.
                HttpResponse response = client.execute(post);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    return EntityUtils.toString(resEntity);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs on success and on every exception, closing the client's connections before
                // the method returns.
                client.getConnectionManager().shutdown();
            }

            // Reached when an exception was caught or the response had no entity.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, so it may dismiss the spinner, show dialogs and start
            // activities.
            Log.e("response_registration", "" + s);
            hideProgress();
            // A failed request yields null, so the user is told rather than left with no outcome.
            if (s == null) {
                Url.showToast(RegisterFinalActivity.this, getString(R.string.no_internet));
                return;
            }
            try {
                JSONObject object = new JSONObject(s);

                int ack = object.optInt("Ack");
                // On success the new id is stored as USERID, and the dialog's button opens login
                // and finishes this activity, so back does not return to the filled form.
                if (ack == 1) {
                    String userid = object.getString("last_id");
                    sharedPref.setString("USERID", userid);
                    Toast.makeText(RegisterFinalActivity.this, "Registered Successfully", Toast.LENGTH_SHORT).show();
                    final Dialog dialogue_custom = new Dialog(RegisterFinalActivity.this);
                    dialogue_custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogue_custom.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogue_custom.setContentView(R.layout.ok_cross_btndialog_register);
                    TextView message = dialogue_custom.findViewById(R.id.message);
                    Button positive_button = dialogue_custom.findViewById(R.id.positive_button);

                    message.setText(object.optString("msg"));

                    positive_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogue_custom.dismiss();
                            startActivity(new Intent(RegisterFinalActivity.this, LogInActivity.class));
                            finish();
                        }
                    });
                    dialogue_custom.show();
                } else {
                    System.out.println("kiran_RegisterActivity_ACK_Is_0");
                    final Dialog dialogue_custom = new Dialog(RegisterFinalActivity.this);
                    dialogue_custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogue_custom.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogue_custom.setContentView(R.layout.ok_cross_btndialog_register);
                    TextView message = dialogue_custom.findViewById(R.id.message);
                    Button positive_button = dialogue_custom.findViewById(R.id.positive_button);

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
                // Reached if the reply is not valid JSON or "last_id" is missing; hideProgress
                // checks isShowing, so calling it a second time does nothing.
                hideProgress();
                System.out.println("omar_Signup_Exception "+e);
                e.printStackTrace();
            }

        }
    }

    /**
     * Skips show() when the dialog is already up, so repeated calls leave a single spinner.
     */
    private void showProgress() {
        if (pd != null) {
            if (!pd.isShowing())
                pd.show();
        }
    }

    /**
     * Dismisses only a showing dialog, so calls from several paths are harmless.
     */
    private void hideProgress() {
        if (pd != null) {
            if (pd.isShowing())
                pd.dismiss();
        }
    }

    /**
     * Walks the view tree from the given root so that touching anything other than a text field
     * hides the keyboard.
     */
    private void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(RegisterFinalActivity.this);
                    // Returning false leaves the touch unconsumed, so buttons and rows still get
                    // their clicks after the keyboard hides.
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recurses into each child, so nested layouts at any depth get the listener too.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Hides the keyboard using the window token of the activity's root view, so it works whichever
     * field had focus.
     */
    private static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
