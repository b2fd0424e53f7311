/*
 * Gives a signed-out driver two buttons, one opening the log-in screen and one opening the first
 * registration step. The screen is never finished, so pressing Back from either of those screens
 * returns here.
 */
package com.talteria.clogisticsdriver.aftersplash.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.talteria.clogisticsdriver.R;
import com.talteria.clogisticsdriver.login.activity.LogInActivity;
import com.talteria.clogisticsdriver.register.activity.RegisterActivity;

/**
 * The signed-out landing: log in or register.
 */
public class AfterSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_splash);
        // Each click starts a fresh screen; nothing is passed along with it.
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AfterSplashActivity.this, LogInActivity.class));
            }
        });
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AfterSplashActivity.this, RegisterActivity.class));
            }
        });
    }
}
