/*
 * Drives the log-in screen. Valid seeded credentials must store the driver id and the current
 * GPSTracker position in preferences, finish the screen and open home. Empty fields and a wrong
 * password must be refused with toasts, with no driver stored and no screen opened.
 */
package com.talteria.clogisticsdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talteria.clogisticsdriver.Home.activity.HomeActivity;
import com.talteria.clogisticsdriver.localstorage.SharedPref;
import com.talteria.clogisticsdriver.locationservice.GPSTracker;
import com.talteria.clogisticsdriver.login.activity.LogInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogInTest extends AppTestCase {

    private LogInActivity logIn(String email, String password) {
        LogInActivity screen = Robolectric.buildActivity(LogInActivity.class).setup().get();
        type(screen, R.id.et_email, email);
        type(screen, R.id.et_password, password);
        screen.findViewById(R.id.btn_login).performClick();
        return screen;
    }

    @Test
    public void logInStoresTheDriverAndPositionThenOpensHome() {
        GPSTracker.currLat = 22.57;
        GPSTracker.currLong = 88.36;
        final LogInActivity screen = logIn("arjun.driver@example.com", "driver123");
        // The screen only finishes after the server's reply, so the test waits on it.
        waitUntil(screen::isFinishing);
        opened(HomeActivity.class);
        SharedPref pref = new SharedPref(app);
        assertEquals("1", pref.getString("USERID"));
        // The saved position is whatever GPSTracker held at log-in, stored as text.
        assertEquals("22.57", pref.getString("LOGIN_LAT"));
        assertEquals("88.36", pref.getString("LOGIN_LANG"));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        logIn("", "driver123");
        // Empty fields are caught before any request, so the toast is there without waiting.
        assertEquals("Please Enter Email", latestToast());
        logIn("arjun.driver@example.com", "");
        assertEquals("Please Enter Password", latestToast());
        LogInActivity screen = logIn("arjun.driver@example.com", "wrong");
        waitForToast("Invalid email or password");
        assertTrue(!screen.isFinishing());
        assertNull(nextStarted());
        // After the refusal no driver id has been stored.
        assertEquals("", new SharedPref(app).getString("USERID"));
    }
}
