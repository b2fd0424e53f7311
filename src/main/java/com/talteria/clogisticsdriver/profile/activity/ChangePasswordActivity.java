/*
 * Lets the driver change the account password. The submit button runs a chain of local checks, and
 * only when all of them pass and the device is online does it send one JSON POST carrying the user
 * id and all three password fields. The server's "Ack" is kept in the code field, and every
 * outcome shows a message in one custom dialog. When the last Ack was 1, that dialog's OK button
 * opens MyAccountActivity and closes this screen. A progress dialog covers the time the request is
 * in flight and is hidden when any response or error arrives.
 */
package com.talteria.clogisticsdriver.profile.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talteria.clogisticsdriver.R;
import com.talteria.clogisticsdriver.localstorage.SharedPref;
import com.talteria.clogisticsdriver.utility.ConnectionDetector;
import com.talteria.clogisticsdriver.utility.VolleyClass;
import com.talteria.clogisticsdriver.wshelper.Url;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity
{
    private ImageView back_iv;
    private EditText et_old_password,et_newpassword,et_cnfpassword;
    private Button submit_btn;
    private SharedPref sharedPref;
    /**
     * Latest "Ack" from the server. It starts at 0 and is not reset on error, so showDialog's OK
     * button acts on the most recent Ack received.
     */
    private int code;
    private VolleyClass volleyClass;
    private ConnectionDetector cd;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        back_iv=findViewById(R.id.back_iv);
        et_old_password=findViewById(R.id.et_old_password);
        et_newpassword=findViewById(R.id.et_newpassword);
        et_cnfpassword=findViewById(R.id.et_cnfpassword);
        submit_btn=findViewById(R.id.submit_btn);

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Please Wait");
        cd=new ConnectionDetector(this);
        sharedPref=new SharedPref(this);
        volleyClass=new VolleyClass(this);

        back_iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                validateInput();
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure, so only one message is shown. No
     * request is sent until all four pass and a connection is present.
     */
    private void validateInput()
    {
        if(TextUtils.isEmpty(et_old_password.getText().toString()))
        {
            showDialog("Please Enter Old Password");
        }
        else if(TextUtils.isEmpty(et_newpassword.getText().toString()))
        {
            showDialog("Please Enter New Password");
        }
        else if(TextUtils.isEmpty(et_cnfpassword.getText().toString()))
        {
            showDialog("Please Confirm New Password");
        }
        else if(!et_newpassword.getText().toString().equals(et_cnfpassword.getText().toString()))
        {
            showDialog("Password Does Not Match");
        }
        else
        {
            if (cd.isConnectingToInternet())
            {
                showProgress();
                // The user id is read from SharedPref under "USERID". The confirmation is sent as
                // well, so the server receives all three password fields.
                changePasswordRequest(sharedPref.getString("USERID"),et_old_password.getText().toString(),et_newpassword.getText().toString(),et_cnfpassword.getText().toString());
            }
            else
            {
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the JSON body, queues a POST to Url.CHANGE_PASSWORD through the VolleyClass queue,
     * and returns at once. The listeners below then handle the result.
     */
    private void changePasswordRequest(String userid,String oldpassword,String newpassword,String confirmpassword)
    {
        JSONObject object=new JSONObject();

        try
        {
            object.put("user_id",userid);
            object.put("old_pass",oldpassword);
            object.put("new_pass",newpassword);
            object.put("con_pass",confirmpassword);
            // Passwords are kept out of the log output
            Log.e("Change_Password_param", "user_id="+userid);
            System.out.println("devlog_ChangePasswordActivity_param user_id="+userid);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // If building the body throws, the request is still sent with whatever keys were put
        // before the failure.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Url.CHANGE_PASSWORD, object, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                Log.e("Change_Password_response ", ""+response.toString());
                System.out.println("devlog_ChangePasswordActivity_Response "+response.toString());
                // Volley delivers this callback on the main thread, so the dialogs can be touched
                // here directly.
                hideProgress();
                try
                {
                    hideProgress();
                    // Success and failure both show the server's "msg". A missing "msg" gives
                    // empty text, and a missing "Ack" counts as 0. The Ack is kept in code.
                    code=response.optInt("Ack");
                    if (code==1)
                    {
                        showDialog(response.optString("msg"));
                    }
                    else
                    {
                        showDialog(response.optString("msg"));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // This path does not change code.
                Log.e("ChangePasswordActivity_error_in_response", "Error: " + error.getMessage());
                hideProgress();
                // Errors without a network response, such as timeouts or no connection, and any
                // non-200 status report that the password was not changed.
                if (error.networkResponse == null || error.networkResponse.statusCode != 200)
                {
                    showDialog("Failed to change password");
                }
            }
        })
        {
            // The Content-Type sent matches the JSON body. The User-agent is the platform's
            // http.agent system property.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type","application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }

            @Override
            public Priority getPriority()
            {
                // IMMEDIATE places this request ahead of lower-priority requests waiting in the
                // same queue.
                return Priority.IMMEDIATE;
            }
        };
        volleyClass.addToRequestQueue(jsObjRequest);
    }

    private void showProgress()
    {
        // The isShowing guard keeps a second submit from calling show on a dialog that is already
        // up.
        if(progressDialog!=null && !progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress()
    {
        // Called both at the start of onResponse and again inside showDialog. The isShowing guard
        // makes the repeat calls do nothing.
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.cancel();
    }

    /**
     * Only after a change the server accepted (code 1) does OK open MyAccountActivity and close
     * this screen; any other message leaves the user here to correct the input. The progress
     * dialog is hidden first so it never sits over this one.
     */
    private void showDialog(String errormsg)
    {
        hideProgress();
        final Dialog dialogue_custom=new Dialog(this);
        dialogue_custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogue_custom.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogue_custom.setContentView(R.layout.ok_cross_btndialog_register);

        TextView message = dialogue_custom.findViewById(R.id.message);
        Button positive_button = dialogue_custom.findViewById(R.id.positive_button);
        message.setText(errormsg);

        positive_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialogue_custom.dismiss();
                // code is read when OK is tapped, not when the dialog is built, so it reflects the
                // Ack set just before this dialog was shown.
                if (code==1)
                {
                    startActivity(new Intent(ChangePasswordActivity.this, MyAccountActivity.class));
                    finish();
                }
            }
        });
        dialogue_custom.show();
    }
}
