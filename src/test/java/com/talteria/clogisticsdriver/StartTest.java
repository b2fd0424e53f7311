/*
 * Checks what a launch shows. The package's launch Intent targets WelcomeActivity, and its start
 * button opens AfterSplashActivity and finishes the welcome screen. A second WelcomeActivity built
 * from the same Intent finishes at once and goes straight to AfterSplashActivity, so the first run
 * leaves something behind that makes later launches skip the welcome screen. The landing screen's
 * two buttons then lead to log-in and register.
 */
package com.talteria.clogisticsdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.talteria.clogisticsdriver.aftersplash.activity.AfterSplashActivity;
import com.talteria.clogisticsdriver.login.activity.LogInActivity;
import com.talteria.clogisticsdriver.register.activity.RegisterActivity;
import com.talteria.clogisticsdriver.tutorial.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

    @Test
    public void welcomeOnFirstLaunchOnlyThenSignedOutLanding() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        Activity first = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertFalse(first.isFinishing());
        first.findViewById(R.id.btn_start).performClick();
        opened(AfterSplashActivity.class);
        assertTrue(first.isFinishing());

        // Same launch Intent, second build: this time it must finish straight away instead of
        // showing the welcome screen.
        Activity second = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertTrue(second.isFinishing());
        Intent landing = opened(AfterSplashActivity.class);

        Activity afterSplash = Robolectric.buildActivity(AfterSplashActivity.class, landing).setup().get();
        afterSplash.findViewById(R.id.btn_login).performClick();
        opened(LogInActivity.class);
        afterSplash.findViewById(R.id.btn_register).performClick();
        opened(RegisterActivity.class);
    }
}
