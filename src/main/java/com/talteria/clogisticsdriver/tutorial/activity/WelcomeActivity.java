/*
 * Acts as the launcher. It shows the welcome layout only while the first-launch flag is set, and
 * tapping start clears the flag. Either way it then opens the signed-out landing and finishes
 * itself.
 */
package com.talteria.clogisticsdriver.tutorial.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.talteria.clogisticsdriver.R;
import com.talteria.clogisticsdriver.aftersplash.activity.AfterSplashActivity;
import com.talteria.clogisticsdriver.tutorial.localstorage.PrefManager;

/**
 * The launcher: a welcome on the first launch only, then the signed-out landing.
 */
public class WelcomeActivity extends AppCompatActivity {
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        // Returning users leave before setContentView, so they never see the welcome layout.
        if (!prefManager.isFirstTimeLaunch()) {
            openLanding();
            return;
        }
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared only by this tap. Leaving the app from the welcome screen in
                // any other way shows it again on the next launch.
                prefManager.setFirstTimeLaunch(false);
                openLanding();
            }
        });
    }

    private void openLanding() {
        startActivity(new Intent(this, AfterSplashActivity.class));
        // Finishing means Back from the landing does not return to this screen.
        finish();
    }
}
