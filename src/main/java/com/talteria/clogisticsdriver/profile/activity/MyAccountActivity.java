/*
 * Runs the driver's account screen. On creation it posts the stored "USERID" to the profile
 * endpoint on a background task, fills the name, phone and photo views, and keeps the profile and
 * vehicle values in fields. The row click handlers pass those fields as extras to the edit
 * screens, so a click before the load finishes passes nulls. The delete row asks for confirmation
 * and then posts the id and email to the delete endpoint; the preferences are cleared only after
 * the server answers 200 with Ack 1 and the user taps OK. Both tasks share the progress dialog and
 * the code field, and the dialog must exist before either task starts.
 */
package com.talteria.clogisticsdriver.profile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talteria.clogisticsdriver.BaseActivityDrawer;
import com.talteria.clogisticsdriver.Home.activity.HomeActivity;
import com.talteria.clogisticsdriver.R;
import com.talteria.clogisticsdriver.aftersplash.activity.AfterSplashActivity;
import com.talteria.clogisticsdriver.localstorage.SharedPref;
import com.talteria.clogisticsdriver.utility.ConnectionDetector;
import com.talteria.clogisticsdriver.utility.CustomProgressDialog;
import com.talteria.clogisticsdriver.wshelper.Url;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends BaseActivityDrawer {
    private ImageView back_iv;
    private RelativeLayout gi_RL,pass_RL,carinfo_RL,privacy_RL,delete_RL,pp_RL;
    private CircleImageView profile_image;
    private TextView driver_name,driverphone_text;
    private SharedPref pref;
    private ConnectionDetector cd;
    private Handler handler;
    private CustomProgressDialog progressDialog;
    private Runnable dismissRunnable;
    /**
     * HTTP status of the latest request that read its whole body; starts at 0, so a first profile
     * request that throws takes the non-200 branch.
     */
    private int code;
    /**
     * Each stays null until a profile response with Ack 1 carries a non-empty value for it, and an
     * empty value later keeps the old one; these are passed unchanged as extras to
     * VehicleInfoEditActivity.
     */
    private String vehicle_type,vehicle_name,vehicle_model,vehicle_regno,driver_lnc_no,insurance_no;
    /**
     * Unlike the fields above, these are assigned even when the value is empty, so after a load
     * with Ack 1 they hold "" for a missing key, never null.
     */
    private String vehicle_reg_paper,driver_lnc_paper,insurance_paper;
    private String driver_firstname,driver_lastname,driver_img;
    private String driver_email;
    /**
     * Replaced by the server's "id" once a profile load returns Ack 1; until then the delete
     * request falls back to the stored id.
     */
    private String driver_id = "";
    private String driver_phone;

    public boolean shouldChangeStatusBarTintToDark = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window.setStatusBarColor exists only from API 21, which is why it is behind the
            // version check.
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        addContentView(R.layout.activity_my_account);


        back_iv = findViewById(R.id.back_iv);
        gi_RL = findViewById(R.id.gi_RL);
        pass_RL = findViewById(R.id.pass_RL);
        carinfo_RL = findViewById(R.id.carinfo_RL);
        privacy_RL = findViewById(R.id.privacy_RL);
        delete_RL = findViewById(R.id.delete_RL);
        profile_image = findViewById(R.id.profile_image);
        driver_name = findViewById(R.id.driver_name);
        driverphone_text = findViewById(R.id.driverphone_text);
        pp_RL = findViewById(R.id.pp_RL);
        pref = new SharedPref(MyAccountActivity.this);
        cd = new ConnectionDetector(MyAccountActivity.this);
        // Must run before the profile task starts, because onPreExecute calls showProgress, which
        // skips showing while progressDialog is still null.
        customprogressdialog();

        if(cd.isConnectingToInternet()){
            // The result arrives asynchronously in onPostExecute; nothing else on this screen
            // waits for it.
            new GetProfileDetails(pref.getString("USERID")).execute();
        }
        else {
            Toast.makeText(MyAccountActivity.this,getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
        }


        gi_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goto_profile = new Intent(MyAccountActivity.this,EditProfileActivity.class);
                goto_profile.putExtra("driver_firstname",driver_firstname);
                goto_profile.putExtra("driver_lastname",driver_lastname);
                goto_profile.putExtra("driver_phone",driver_phone);
                goto_profile.putExtra("driver_img",driver_img);
                startActivity(goto_profile);
                // Unlike the other rows, this one finishes the screen, so this instance and the
                // profile it loaded are not kept on the back stack.
                finish();
            }
        });

        pass_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyAccountActivity.this,ChangePasswordActivity.class));
            }
        });

        carinfo_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goto_carinfo = new Intent(MyAccountActivity.this,VehicleInfoEditActivity.class);
                goto_carinfo.putExtra("vehicle_type",vehicle_type);
                goto_carinfo.putExtra("vehicle_model",vehicle_model);
                goto_carinfo.putExtra("vehicle_regno",vehicle_regno);
                goto_carinfo.putExtra("driver_lncno",driver_lnc_no);
                goto_carinfo.putExtra("insurance_no",insurance_no);
                goto_carinfo.putExtra("vehicle_reg_paper",vehicle_reg_paper);
                goto_carinfo.putExtra("driver_lnc_paper",driver_lnc_paper);
                goto_carinfo.putExtra("insurance_paper",insurance_paper);
                goto_carinfo.putExtra("vehicle_name",vehicle_name);
                startActivity(goto_carinfo);
            }
        });

        privacy_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyAccountActivity.this,TermsAndConditionActivity.class));
            }
        });

        pp_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyAccountActivity.this, PrivacyPolicy.class));
            }
        });

        delete_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(MyAccountActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.delete_dialog);
                // With cancel disabled, neither the back key nor a touch outside closes the
                // dialog; only the two buttons do.
                dialog.setCancelable(false);
                TextView message = dialog.findViewById(R.id.message);
                ImageView alert_image = dialog.findViewById(R.id.alert_image);
                Button positive_button = dialog.findViewById(R.id.positive_button);
                Button negative_button = dialog.findViewById(R.id.negative_button);
                positive_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Stored preferences are cleared only once the server has deleted the
                        // account, so they stay when there is no connection or the request fails.
                        if (cd.isConnectingToInternet()) {
                            new DeleteAccount(driver_id, driver_email).execute();
                        } else {
                            Url.showToast(MyAccountActivity.this, "No internet avialable.");
                        }
                    }
                });
                negative_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });
    }

    /**
     * Builds the single progress dialog that both background tasks show and hide through
     * showProgress and hideProgress.
     */
    private void customprogressdialog(){
        handler = new Handler();
        progressDialog = new CustomProgressDialog(MyAccountActivity.this,R.drawable.spinner);

        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                // Guarded so that running this when the dialog is already closed does nothing.
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // NEW_TASK together with CLEAR_TASK replaces the whole task with HomeActivity, so this
        // screen and everything beneath it go away without super.onBackPressed being called.
        startActivity(new Intent(MyAccountActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

    }

    @Override
    public String toolBarTitle() {
        return "My Account";
    }

    /**
     * Sends {"user_id": id} as a JSON POST, collects the body off the main thread, then parses it
     * on the main thread and copies the values into the activity's views and fields.
     */
    private class GetProfileDetails extends AsyncTask<Void, Void, String> {

        private  String userid;
        StringBuffer response;

        GetProfileDetails(String user_id){
            this.userid = user_id;
        }

        @Override
        protected String doInBackground(Void... params) {
            // A new buffer per run means a request that fails before reading returns "", and that
            // empty string is passed to onPostExecute.
            response = new StringBuffer();
            HttpURLConnection urlConnection = null;
            try{
                URL url = new URL(Url.PROFILE_DETAILS);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // The request body is written after connect, through the output stream that
                // setDoOutput(true) enables.
                urlConnection.connect();

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("user_id", userid);

                byte[] outputBytes = jsonParam.toString().getBytes("UTF-8");
                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                os.write(outputBytes);

                os.flush();
                os.close();
                // For an error status (400 or above) getInputStream throws IOException, so the
                // status assignment below is skipped and the catch only prints the trace.
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    response.append(line);
                    // Every line ends in '\r' instead of its original terminator; the JSON parser
                    // treats '\r' as whitespace, so a body "{"Ack":1}\n" read as "{"Ack":1}\r"
                    // parses the same.
                    response.append('\r');
                }
                br.close();
                code = urlConnection.getResponseCode();
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return response.toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only a 200 is parsed; any other status, including 0, just closes the progress
            // dialog.
            if(code == HttpURLConnection.HTTP_OK){
                try{
                    JSONObject jObjregister = new JSONObject(s);
                    hideProgress();
                    Log.e("Profile_Details","***********" + s);
                    System.out.println("MyAccountActivity_Profile_Details_Response "+ s);
                    // getInt throws JSONException when "Ack" is missing or not numeric, which
                    // sends control to the catch below.
                    int ack = jObjregister.getInt("Ack");
                    if(ack == 1){
                        JSONObject jsonObject =  jObjregister.getJSONObject("UserDetails");
                        // getString throws when "id" is absent, so none of the fields after it are
                        // filled for that response.
                        driver_id = jsonObject.getString("id");
                        // The name is shown when either part is non-empty; first_name "A" with an
                        // empty last_name displays "A " with a trailing space.
                        if((!TextUtils.isEmpty(jsonObject.optString("first_name")))||(!TextUtils.isEmpty(jsonObject.optString("last_name")))){
                            driver_name.setText(jsonObject.optString("first_name") + " " + jsonObject.optString("last_name"));
                            driver_firstname = jsonObject.optString("first_name");
                            driver_lastname = jsonObject.optString("last_name");

                        }
                        if(!TextUtils.isEmpty(jsonObject.optString("image_url"))){

                            // Glide first shows a thumbnail at a quarter of the full size, and
                            // shows the placeholder drawable if the load fails.
                            Glide.with(MyAccountActivity.this).load(jsonObject.optString("image_url")).apply(RequestOptions.errorOf(R.drawable.placeholder)).thumbnail(0.25f).into(profile_image);
                            driver_img = jsonObject.optString("image_url");
                        }
                        // optString returns "" for a missing key, so an empty or absent email
                        // leaves driver_email null, and the delete request then sends no email
                        // key.
                        if (!TextUtils.isEmpty(jsonObject.optString("email"))){
                            driver_email = jsonObject.optString("email");
                        }
                        if (!TextUtils.isEmpty(jsonObject.optString("phone"))){
                            driverphone_text.setText(jsonObject.optString("phone"));
                            driver_phone = jsonObject.optString("phone");
                        }
                        if(!TextUtils.isEmpty(jsonObject.optString("vtype"))){
                           vehicle_type = jsonObject.optString("vtype");
                        }
                        if(!TextUtils.isEmpty(jsonObject.optString("vmodel"))){
                            vehicle_model = jsonObject.optString("vmodel");
                        }
                        if (!TextUtils.isEmpty(jsonObject.optString("vno"))){
                            vehicle_regno = jsonObject.optString("vno");
                        }
                        if(!TextUtils.isEmpty(jsonObject.optString("license_no"))){
                            driver_lnc_no = jsonObject.optString("license_no");
                        }
                        if(!TextUtils.isEmpty(jsonObject.optString("insurance_no"))){
                            insurance_no = jsonObject.optString("insurance_no");
                        }
                        // optString never returns null here, so these three log calls always get a
                        // string, possibly "".
                        vehicle_reg_paper = jsonObject.optString("vpaper_img_url");
                        Log.e("vechile_img",vehicle_reg_paper);
                        driver_lnc_paper = jsonObject.optString("license_paper_img_url");
                        Log.e("driver_license_img",driver_lnc_paper);
                        insurance_paper = jsonObject.optString("insurance_paper_img_url");
                        Log.e("driver_insurance_img",insurance_paper);
                        if(!TextUtils.isEmpty(jsonObject.optString("vehicle_name"))){
                            vehicle_name = jsonObject.optString("vehicle_name");
                        }

                    }
                    else{
                        hideProgress();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                hideProgress();
            }
        }
    }

    /**
     * Showing an already visible dialog is skipped.
     */
    private void showProgress(){
        // The null check covers a call made before customprogressdialog has created the dialog.
        if(progressDialog != null){
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
        }
    }

    /**
     * Dialog.cancel also runs any cancel listener before dismissing, unlike dismissRunnable, which
     * calls dismiss.
     */
    private void hideProgress(){
        if(progressDialog != null){
            if(progressDialog.isShowing()){
                progressDialog.cancel();
            }
        }
    }

    /**
     * Posts the account id and email as JSON and shows the server's "msg" in a dialog; only a 200
     * with Ack 1 leads to clearing the preferences.
     */
    private class DeleteAccount extends AsyncTask<Void, Void, String> {

        private String userid;
        StringBuffer response;
        private String email;

        DeleteAccount(String userid, String email) {
            this.userid = userid;
            this.email = email;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Fresh per run, so a request that fails before reading passes "" to onPostExecute,
            // which then relies on code being 0.
            response = new StringBuffer();
            code = 0;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(Url.DELETE_ACCOUNT);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                JSONObject jsonParam = new JSONObject();
                // driver_id stays "" until a profile load returns Ack 1, so a delete started
                // before that falls back to the stored "USERID". Both null and "" take the
                // fallback.
                if (userid!=null) {
                    if (!userid.equals("")){
                        jsonParam.put("id", userid);
                    }else {
                        jsonParam.put("id",pref.getString("USERID"));
                    }
                }else {
                    jsonParam.put("id",pref.getString("USERID"));
                }

                // JSONObject.put with a null value removes the key, so a null email leaves "email"
                // out of the body rather than sending null.
                jsonParam.put("email", email);
                byte[] outputBytes = jsonParam.toString().getBytes("UTF-8");
                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                os.write(outputBytes);
                os.flush();
                os.close();
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    response.append(line);
                    // Same '\r' joining as in the profile request; the parser ignores it.
                    response.append('\r');
                }
                br.close();
                // As in the profile request, code is shared with GetProfileDetails and is written
                // only after the body has been fully read. It is reset to 0 above, so a request
                // that throws or gets an error status shows the failure text, not the profile's 200.
                code = urlConnection.getResponseCode();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return response.toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Any other status, including the 0 set when the request threw, goes to the generic
            // failure dialog at the end.
            if (code == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject jObjregister = new JSONObject(s);
                    hideProgress();
                    Log.e("Profile_Details", "***********" + s);
                    System.out.println("MyAccountActivity_Profile_Details_Response " + s);
                    int ack = jObjregister.getInt("Ack");
                    if (ack == 1) {

                        // This dialog keeps the default cancelable setting, so the back key closes
                        // it without running the OK handler, and the preferences then stay.
                        final Dialog dialogue_custom =  new Dialog(MyAccountActivity.this);
                        dialogue_custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // A transparent window background lets the layout's own drawing show
                        // instead of the default dialog frame.
                        dialogue_custom.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialogue_custom.setContentView(R.layout.ok_cross_btndialog_register);
                        TextView message = dialogue_custom.findViewById(R.id.message);
                        Button positive_button = dialogue_custom.findViewById(R.id.positive_button);
                        // optString gives "" when "msg" is absent, leaving the message empty.
                        message.setText(jObjregister.optString("msg"));
                        positive_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On success the user is sent to AfterSplashActivity and this
                                // screen is finished. The preferences are cleared here.
                                startActivity(new Intent(MyAccountActivity.this, AfterSplashActivity.class));
                                // finish only marks the activity as finishing; the statements
                                // after it still run, so the preferences are cleared and the
                                // dialog dismissed in this handler.
                                finish();
                                pref.clearData();
                                dialogue_custom.dismiss();
                            }
                        });
                        dialogue_custom.show();
                    }
                    else{
                        // Ack other than 1 means the server refused; the user sees its "msg" and
                        // the stored data is kept.
                        hideProgress();
                        final Dialog dialogue_custom =  new Dialog(MyAccountActivity.this);
                        dialogue_custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogue_custom.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialogue_custom.setContentView(R.layout.ok_cross_btndialog_register);
                        TextView message = dialogue_custom.findViewById(R.id.message);
                        Button positive_button = dialogue_custom.findViewById(R.id.positive_button);
                        message.setText(jObjregister.optString("msg"));
                        positive_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogue_custom.dismiss();
                            }
                        });
                        dialogue_custom.show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                hideProgress();
                final Dialog dialogue_custom =  new Dialog(MyAccountActivity.this);
                dialogue_custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogue_custom.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogue_custom.setContentView(R.layout.ok_cross_btndialog_register);
                TextView message = dialogue_custom.findViewById(R.id.message);
                Button positive_button = dialogue_custom.findViewById(R.id.positive_button);
                // No server message is available on this path, so fixed text is shown.
                message.setText("Failed to delete account");
                positive_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogue_custom.dismiss();
                    }
                });
                dialogue_custom.show();
            }
        }
    }
}
