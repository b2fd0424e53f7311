/*
 * Covers the home screen's nearest-jobs list, which is driven by the device location. It checks
 * that LocationService starts once the permissions are granted and that rows are ordered by
 * distance from the fix. It then opens a booking and refreshes with a new position, offline, and
 * without a GPS fix. It also checks the exit confirmation and that the service copies each fix
 * into GPSTracker. Fixes are fed through the shadowed LocationManager, and every list check waits
 * for the server reply.
 */
package com.talteria.clogisticsdriver;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.talteria.clogisticsdriver.Home.activity.HomeActivity;
import com.talteria.clogisticsdriver.booking.activity.BookingDetailsActivity;
import com.talteria.clogisticsdriver.localstorage.SharedPref;
import com.talteria.clogisticsdriver.locationservice.GPSTracker;
import com.talteria.clogisticsdriver.locationservice.LocationService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTestCase {
    private LocationManager locationManager;

    private HomeActivity startHome() {
        signIn("1");
        locationManager = app.getSystemService(LocationManager.class);
        // The GPS provider is enabled before home starts so that fixes simulated on it reach the
        // listeners.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Grants both location permissions in answer to the request the home screen started.
        answerPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        return home;
    }

    private void moveTo(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Lets 11 seconds of main-looper time pass before each fix, so consecutive moveTo calls
        // are spaced more than 10 seconds apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Stamping the wall time and elapsed realtime after the clock moved makes the fix current.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // Runs the callbacks that the fix posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void waitForRows(final ListView list, final String firstCustomer) {
        // The seed has three open jobs, and matching the first customer as well tells one ordering
        // from another.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3
                && firstCustomer.equals(text(row(list, 0), R.id.name)));
    }

    @Test
    public void nearestJobsFromTheFixOpenDetailsRefreshAndBackAsks() {
        HomeActivity home = startHome();
        // Starting home with the permissions granted must also start LocationService.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        moveTo(22.57, 88.36);
        ListView list = home.findViewById(R.id.nearestjob_list);
        waitForRows(list, "Sourav Mitra");
        View first = row(list, 0);
        assertEquals("$ 180.00", text(first, R.id.price_tv));
        assertEquals("Esplanade, Kolkata", text(first, R.id.pickup_location));
        assertEquals("Garia, Kolkata", text(first, R.id.drop_location));
        assertEquals("Motorbike", text(first, R.id.total_weight));
        // Distances show two decimals and KM, with the nearer job first: 1.08 before 2.36.
        assertEquals("1.08 KM", text(first, R.id.total_km));
        assertEquals("2.36 KM", text(row(list, 1), R.id.total_km));

        first.findViewById(R.id.card_view).performClick();
        Intent details = opened(BookingDetailsActivity.class);
        assertEquals("103", details.getStringExtra("bookingid"));
        final Activity booking = Robolectric.buildActivity(BookingDetailsActivity.class, details).setup().get();
        waitUntil(() -> "Sourav Mitra".equals(text(booking, R.id.customer_name)));
        assertEquals("Esplanade, Kolkata", text(booking, R.id.pickup_location));
        assertEquals("Motorbike", text(booking, R.id.vehicle_name));
        assertEquals("$ 180.00", text(booking, R.id.price_tv));

        // Setting the position directly reorders the list: this point is 0.00 KM from Rahul Bose's
        // job, so that job leads after the refresh.
        GPSTracker.currLat = 22.5839;
        GPSTracker.currLong = 88.3426;
        home.onRefresh();
        waitForRows(list, "Rahul Bose");
        assertEquals("0.00 KM", text(row(list, 0), R.id.total_km));

        setOnline(false);
        home.onRefresh();
        // The no-internet toast is already there before the looper is idled.
        assertEquals(app.getString(R.string.no_internet), latestToast());
        // The rows of the jobs just dropped leave the screen, and no stale row can be tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // No child rows means the dropped jobs can no longer be tapped.
        assertEquals(0, list.getChildCount());

        // Back asks for confirmation: the negative button keeps the screen open and the positive
        // one finishes it.
        home.onBackPressed();
        Dialog ask = latestDialog();
        ask.findViewById(R.id.negative_button).performClick();
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        latestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void noOpenJobsShowsTheEmptyViewUntilARefreshFindsSome() throws Exception {
        // The empty seed is loaded before home starts, so the very first load finds no jobs.
        restartServer("src/test/resources/no-open-jobs.txt");
        HomeActivity home = startHome();
        moveTo(22.57, 88.36);
        final View empty = home.findViewById(R.id.tv_nodata_LL);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        ListView list = home.findViewById(R.id.nearestjob_list);
        assertEquals(View.GONE, list.getVisibility());

        restartServer("stubs/server/drivers.txt");
        home.onRefresh();
        waitForRows(list, "Sourav Mitra");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void refreshWithoutAnyFixAsksForGpsAndStillLoads() {
        SharedPref pref = new SharedPref(app);
        // A stored log-in position of zero together with a zeroed GPSTracker is what this test
        // treats as having no fix.
        pref.setString("LOGIN_LAT", "0.0");
        pref.setString("LOGIN_LANG", "0.0");
        HomeActivity home = startHome();
        GPSTracker.currLat = 22.57;
        GPSTracker.currLong = 88.36;
        home.onRefresh();
        ListView list = home.findViewById(R.id.nearestjob_list);
        waitForRows(list, "Sourav Mitra");
        // Kept so it can be passed back as convertView, which checks that a reused row gets its
        // distance cleared.
        View recycled = row(list, 0);

        GPSTracker.currLat = 0;
        GPSTracker.currLong = 0;
        home.onRefresh();
        waitForToast("Please on your gps services");
        waitForRows(list, "Rahul Bose");
        // Without a fix the distance is blank, even in a row that earlier held one.
        assertEquals("", text(list.getAdapter().getView(0, recycled, list), R.id.total_km));
    }

    @Test
    public void locationServiceFollowsTheDevice() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The service is driven directly, without the home screen, so the permissions are granted
        // up front because no request gets answered here.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        moveTo(22.6549, 88.3576);
        // Each fix must be copied into GPSTracker's static fields.
        assertEquals(22.6549, GPSTracker.currLat, 1e-9);
        assertEquals(88.3576, GPSTracker.currLong, 1e-9);
        moveTo(22.5180, 88.3510);
        assertEquals(22.5180, GPSTracker.currLat, 1e-9);
    }
}
