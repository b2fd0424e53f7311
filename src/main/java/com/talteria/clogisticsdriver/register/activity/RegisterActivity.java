/*
 * Collects the driver's details on the first registration step. Each field must be non-empty, and
 * the first empty one is reported in a toast. When all five are filled, the values go as extras to
 * RegisterFinalActivity. Nothing is stored or sent to a server from this screen.
 */
package com.talteria.clogisticsdriver.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talteria.clogisticsdriver.R;
import com.talteria.clogisticsdriver.wshelper.Url;

/**
 * First registration step: the driver's names, email, phone and password, handed on to the vehicle
 * step, which signs up.
 */
public class RegisterActivity extends AppCompatActivity {
    /**
     * Read only when Next is tapped.
     */
    private EditText et_firstname, et_lastname, et_email, et_phone, et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        et_firstname = findViewById(R.id.et_firstname);
        et_lastname = findViewById(R.id.et_lastname);
        et_email = findViewById(R.id.et_email);
        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInput();
            }
        });
    }

    /**
     * Checks run top to bottom and stop at the first empty field. For example, filled names with
     * an empty email give "Enter Email", even if the phone and password are empty too. Only
     * emptiness is checked; formats are not.
     */
    private void validateInput() {
        if (TextUtils.isEmpty(et_firstname.getText().toString())) {
            Url.showToast(this, "Enter First Name");
        } else if (TextUtils.isEmpty(et_lastname.getText().toString())) {
            Url.showToast(this, "Enter Last Name");
        } else if (TextUtils.isEmpty(et_email.getText().toString())) {
            Url.showToast(this, "Enter Email");
        } else if (TextUtils.isEmpty(et_phone.getText().toString())) {
            Url.showToast(this, "Enter Phone Number");
        } else if (TextUtils.isEmpty(et_password.getText().toString())) {
            Url.showToast(this, "Enter Password");
        } else {
            // The values travel only as extras under these keys. This screen is not finished, so
            // Back from the vehicle step returns here.
            Intent next = new Intent(this, RegisterFinalActivity.class);
            next.putExtra("first_name", et_firstname.getText().toString());
            next.putExtra("last_name", et_lastname.getText().toString());
            next.putExtra("email", et_email.getText().toString());
            next.putExtra("phone", et_phone.getText().toString());
            next.putExtra("password", et_password.getText().toString());
            startActivity(next);
        }
    }
}
