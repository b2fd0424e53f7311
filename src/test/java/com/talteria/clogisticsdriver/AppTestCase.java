/*
 * Gives each Robolectric test a freshly started DriverWebService and points the app at it through
 * the clogistics.base_url system property. It also resets static state an earlier test may have
 * left behind: the GPSTracker position and the Dexter instance. Subclasses then drive activities
 * with the helpers. signIn writes the USERID preference the screens read, setOnline swaps the
 * shadowed active network, and waitUntil pumps the main looper so that replies posted from worker
 * threads get handled. The port is 0 only before the first start and afterwards holds the port the
 * server reported, so every later start and restart reuses it.
 */
package com.talteria.clogisticsdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.talteria.clogisticsdriver.localstorage.SharedPref;
import com.talteria.clogisticsdriver.locationservice.GPSTracker;

import driverstub.DriverWebService;

import java.net.URL;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric against the web-service stand-in, started afresh from its seed
 * data for each test on one port, so that the endpoints Url builds once stay valid.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Static so it outlives each test instance: 0 until the first start, then the port read back
     * from baseUrl.
     */
    private static int port;
    protected DriverWebService server;
    protected Application app;
    private NetworkInfo network;

    @Before
    public void startServer() throws Exception {
        // A new server per test, built from the seed file, so every test begins from the same
        // data.
        server = DriverWebService.start(port, Paths.get("stubs/server/drivers.txt"));
        port = new URL(server.baseUrl()).getPort();
        // Set before any activity is built, so anything the app forms from this property points at
        // the server just started.
        System.setProperty("clogistics.base_url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Kept so that setOnline(true) can restore the exact network the phone began with.
        network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // GPSTracker's position lives in static fields and survives between tests, so it is zeroed
        // to keep one test's fix out of the next.
        GPSTracker.currLat = 0;
        GPSTracker.currLong = 0;
        // Clearing Dexter's static instance makes each test's permission request start from a
        // fresh Dexter.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
    }

    /**
     * Starts the stand-in again on the same port from another seed file.
     */
    protected void restartServer(String dataFile) throws Exception {
        // Stopped first so the port is free for the new server, which must listen on the same
        // port.
        server.stop();
        server = DriverWebService.start(port, Paths.get(dataFile));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Takes the phone off its network, or puts it back on the one it started with.
     */
    protected void setOnline(boolean online) {
        // A null active network is how ConnectivityManager reports that there is no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online ? network : null);
    }

    protected void signIn(String driverId) {
        // Screens read the signed-in driver from this preference key, so writing it skips the
        // log-in screen.
        new SharedPref(app).setString("USERID", driverId);
    }

    /**
     * Runs the main looper until the condition holds: replies arrive on it from other threads.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        // Gives up after 15 seconds, so a reply that never comes fails the test instead of hanging
        // it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Idling runs whatever other threads have posted to the main looper, such as the
            // callbacks that carry server replies.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets worker threads make progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Answers the permission request Dexter started, as the phone would with the permissions given.
     */
    protected void answerPermissions(String... granted) {
        shadowOf(app).grantPermissions(granted);
        // The permission request shows up as a started activity, and the assertion fails if none
        // was started.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertNotNull(request);
        // Building DexterActivity from that intent replays the request, which is now answered from
        // the granted set, and idling then delivers the result to the listener.
        Robolectric.buildActivity(DexterActivity.class, request).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String latestToast() {
        // Reads the text view inside the toast's layout, and gives null when no toast has been
        // shown yet.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.text);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage() {
        Dialog dialog = latestDialog();
        // A dismissed dialog counts as none, so waitForDialog only matches a dialog that is still
        // on screen.
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static void waitForDialog(final String message) {
        waitUntil(() -> message.equals(dialogMessage()));
    }

    protected static void waitForToast(final String message) {
        waitUntil(() -> message.equals(latestToast()));
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The next screen started, which must be the given one.
     */
    protected Intent opened(Class<?> screen) {
        Intent intent = nextStarted();
        // Compares full class names, so a screen with the same simple name in another package does
        // not pass.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }
}
