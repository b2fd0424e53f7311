/*
 * Checks that both fields are filled, then posts the credentials together with the stored device
 * token to the log-in service. On success it stores the driver's id and the current static
 * coordinates, then replaces itself with Home. On failure it shows the server's message and stays
 * on screen.
 */
package com.talteria.clogisticsdriver.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talteria.clogisticsdriver.Home.activity.HomeActivity;
import com.talteria.clogisticsdriver.R;
import com.talteria.clogisticsdriver.localstorage.SharedPref;
import com.talteria.clogisticsdriver.locationservice.GPSTracker;
import com.talteria.clogisticsdriver.utility.VolleyClass;
import com.talteria.clogisticsdriver.wshelper.Url;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the driver in with email and password. The driver's id and the position at log-in are
 * stored for the screens after it.
 */
public class LogInActivity extends AppCompatActivity {
    private EditText et_email, et_password;
    /**
     * Used to read the device token and to store the id and the coordinates after a successful
     * log-in.
     */
    private SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        sharedPref = new SharedPref(this);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, in this order: email first, then password. Each field
                // gets a separate toast, and the request is sent only when both are filled.
                if (TextUtils.isEmpty(et_email.getText().toString())) {
                    Url.showToast(LogInActivity.this, "Please Enter Email");
                } else if (TextUtils.isEmpty(et_password.getText().toString())) {
                    Url.showToast(LogInActivity.this, "Please Enter Password");
                } else {
                    logIn();
                }
            }
        });
    }

    private void logIn() {
        JSONObject object = new JSONObject();
        try {
            object.put("email", et_email.getText().toString());
            object.put("password", et_password.getText().toString());
            // device_type is always "Android".
            object.put("device_type", "Android");
            // The token is sent as "" if it was never stored.
            object.put("device_token_id", sharedPref.getString(Url.DEVICE_TOKEN_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new VolleyClass(this).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, Url.LogIn, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject user = response.optJSONObject("UserDetails");
                        // A successful log-in needs both Ack equal to 1 and a UserDetails object.
                        if (response.optInt("Ack") == 1 && user != null) {
                            sharedPref.setString(Url.USERID, user.optString("id"));
                            // Copies GPSTracker's static fields as text; if they were never
                            // assigned, both are stored as "0.0".
                            sharedPref.setString(Url.LOGIN_LAT, String.valueOf(GPSTracker.currLat));
                            sharedPref.setString(Url.LOGIN_LANG, String.valueOf(GPSTracker.currLong));
                            startActivity(new Intent(LogInActivity.this, HomeActivity.class));
                            // Finishing here means Back from Home does not return to the log-in
                            // form.
                            finish();
                        } else {
                            Url.showToast(LogInActivity.this, response.optString("msg"));
                        }
                    }
                }, null));
    }
}
