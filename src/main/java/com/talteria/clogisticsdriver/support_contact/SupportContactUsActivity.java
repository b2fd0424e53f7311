/*
 * Shows the support contact screen. On creation it colours the status bar and finds its text
 * views. Only when a connection is detected does it post an empty JSON body to the support-contact
 * endpoint through VolleyClass's queue. The reply arrives later and overwrites the address, phone,
 * email and website views with any non-empty values, so until then they show the layout's own
 * text. Tapping the phone label or number opens the dialer with the number currently shown, and
 * back always goes to the home screen.
 */
package com.talteria.clogisticsdriver.support_contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talteria.clogisticsdriver.BaseActivityDrawer;
import com.talteria.clogisticsdriver.Home.activity.HomeActivity;
import com.talteria.clogisticsdriver.R;
import com.talteria.clogisticsdriver.utility.ConnectionDetector;
import com.talteria.clogisticsdriver.utility.VolleyClass;
import com.talteria.clogisticsdriver.wshelper.Url;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportContactUsActivity extends BaseActivityDrawer {

    private TextView email_tv,phone_tv,phone_title,address_tv,web_tv;
    private VolleyClass volleyClass;
    private ConnectionDetector cd;
    public boolean shouldChangeStatusBarTintToDark = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // The translucent flag is cleared and bar-background drawing enabled so that the colour
        // set below actually paints the status bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, so older devices keep the default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(ContextCompat.getColor(SupportContactUsActivity.this, R.color.colorPrimary));
        addContentView(R.layout.activity_support_contact_us);
        // These lookups must follow addContentView, because the views come from the layout passed
        // to it.
        email_tv = findViewById(R.id.email_tv);
        phone_tv = findViewById(R.id.phone_tv);
        phone_title = findViewById(R.id.phone_title);
        address_tv = findViewById(R.id.address_tv);
        web_tv = findViewById(R.id.web_tv);
        volleyClass = new VolleyClass(SupportContactUsActivity.this);
        cd = new ConnectionDetector(SupportContactUsActivity.this);
        // The check runs once: without a connection no request is sent, and regaining a connection
        // later does not trigger a fetch.
        if(cd.isConnectingToInternet()){
            fetchSupportContactDetails();
        }else{
            Toast.makeText(SupportContactUsActivity.this,getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
        }

        // The click handler reads phone_tv at tap time, so it dials the number the reply filled in.
        View.OnClickListener dial = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+phone_tv.getText().toString()));
                startActivity(intent);
            }
        };
        phone_title.setOnClickListener(dial);
        phone_tv.setOnClickListener(dial);
    }

    @Override
    public void onBackPressed() {
        // NEW_TASK with CLEAR_TASK discards every activity in the task and starts the home screen
        // fresh. super.onBackPressed is not called, so this screen never simply finishes back to
        // its caller.
        Intent in=new Intent(SupportContactUsActivity.this, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Supplies BaseActivityDrawer's toolbar title as fixed text rather than a string resource.
     */
    @Override

    public String toolBarTitle() {
        return "About us";
    }

    //fetch support contact details
    private void fetchSupportContactDetails() {
        JSONObject object = new JSONObject();
        try{
            Log.e("fetch_vehicletype_param",""+object.toString());
            System.out.println("devlog_VehicleInfoActivity_vehicletype_param " + object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Url.SUPPORT_CONTACT, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("SupportConatactUsActivity_Details_response ", "" + response.toString());
                System.out.println("SupportConatactUsActivity_Details_Response " + response.toString());
                try {
                    // optInt yields 0 when Ack is missing or not numeric, so any reply other than
                    // Ack 1 leaves the views unchanged without an error.
                    int ack = response.optInt("Ack");
                    if (ack==1){
                        // getJSONObject throws if support_details is absent or not an object. The
                        // catch below only prints the stack trace, so the screen quietly keeps its
                        // layout text.
                        JSONObject jsonObject = response.getJSONObject("support_details");
                        if (!TextUtils.isEmpty(jsonObject.optString("address")))
                            address_tv.setText(jsonObject.optString("address"));
                        if (!TextUtils.isEmpty(jsonObject.optString("phone")))
                            phone_tv.setText(jsonObject.optString("phone"));
                        if (!TextUtils.isEmpty(jsonObject.optString("email")))
                            email_tv.setText(jsonObject.optString("email"));
                        if (!TextUtils.isEmpty(jsonObject.optString("website")))
                            web_tv.setText(jsonObject.optString("website"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the user sees no message and the views keep their
                // layout text.
                Log.e("SupportConatactUsActivity_Details_error_in_response", "Error: " + error.getMessage());
                if (error.networkResponse != null && error.networkResponse.statusCode != 200) {
                }
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Declares the body as JSON, matching the JSONObject sent with the request.
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }

            @Override
            public Priority getPriority() {
                // IMMEDIATE is Volley's highest priority, so this request is dispatched ahead of
                // lower-priority requests still waiting in the queue.
                return Priority.IMMEDIATE;
            }
        };
        // Only queued here; either listener above runs later, once the reply or the failure comes
        // back.
        volleyClass.addToRequestQueue(jsObjRequest);
    }
}
