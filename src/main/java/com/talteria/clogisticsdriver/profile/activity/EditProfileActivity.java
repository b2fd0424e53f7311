/*
 * Pre-fills the name and phone fields, and the photo, from the extras My Account passed in. On
 * submit it posts the edited values with the stored user id to the profile service. It always
 * shows the server's message. On success it starts a new My Account and finishes itself, so the
 * account screen loads the profile again and shows the edited values.
 */
package com.talteria.clogisticsdriver.profile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talteria.clogisticsdriver.R;
import com.talteria.clogisticsdriver.localstorage.SharedPref;
import com.talteria.clogisticsdriver.utility.VolleyClass;
import com.talteria.clogisticsdriver.wshelper.Url;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the driver's names and phone, starting from the values My Account passed in, then opens My
 * Account again, which reloads the profile.
 */
public class EditProfileActivity extends AppCompatActivity {
    /**
     * Read again at submit time, so the request carries whatever the driver typed.
     */
    private EditText et_firstname, et_lastname, et_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        et_firstname = findViewById(R.id.et_firstname);
        et_lastname = findViewById(R.id.et_lastname);
        et_phone = findViewById(R.id.et_phone);
        CircleImageView profile_image = findViewById(R.id.profile_image);
        Button submit_btn = findViewById(R.id.submit_btn);

        Intent intent = getIntent();
        // A missing extra gives null, which leaves the field empty.
        et_firstname.setText(intent.getStringExtra("driver_firstname"));
        et_lastname.setText(intent.getStringExtra("driver_lastname"));
        et_phone.setText(intent.getStringExtra("driver_phone"));
        // The image is loaded only when an image extra was passed; otherwise the layout's own
        // picture stays. If the load fails, the placeholder is shown.
        if (intent.getStringExtra("driver_img") != null) {
            Glide.with(this).load(intent.getStringExtra("driver_img")).apply(RequestOptions.errorOf(R.drawable.placeholder)).into(profile_image);
        }

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editProfile();
            }
        });
    }

    /**
     * No field is checked here, so an empty name is sent as it is and only the server's msg tells
     * the driver what is wrong.
     */
    private void editProfile() {
        JSONObject object = new JSONObject();
        try {
            // The id is read under the literal key "USERID" and is "" when nothing is stored
            // there.
            object.put("user_id", new SharedPref(this).getString("USERID"));
            object.put("first_name", et_firstname.getText().toString());
            object.put("last_name", et_lastname.getText().toString());
            object.put("phone", et_phone.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new VolleyClass(this).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, Url.EDIT_PROFILE_DATA, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The toast appears whatever Ack is, so failures also show the server's
                        // wording.
                        Url.showToast(EditProfileActivity.this, response.optString("msg"));
                        if (response.optInt("Ack") == 1) {
                            // Only Ack equal to 1 leaves this screen. Any other answer keeps the
                            // form open with the typed values.
                            startActivity(new Intent(EditProfileActivity.this, MyAccountActivity.class));
                            finish();
                        }
                    }
                }, null));
    }
}
