/*
 * Wraps LocationManager for the GPS and network providers and reports positions through the
 * GetLocation callback. detectLocation must be called first: it stores the listener, registers for
 * updates on each enabled provider and reports the freshest cached fix. onDestroy unregisters
 * those updates. The static currLat and currLong are only declared here and read 0.0 until
 * something assigns them.
 */
package com.talteria.clogisticsdriver.locationservice;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * Reads the device's position from the GPS and network providers. currLat and currLong are the
 * last position the app has seen, shared by every screen.
 */
public class GPSTracker implements LocationListener {
    public static double currLat, currLong;

    /**
     * An update is delivered at most every 10 seconds and only after a move of 10 metres, applied
     * to each provider separately.
     */
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private Context context;
    private LocationManager locationManager;
    /**
     * Set by detectLocation; onLocationChanged checks it for null because updates may arrive
     * before it is set.
     */
    private GetLocation listener;

    public interface GetLocation {
        void onLocationChange(double lat, double lng);

        void onLocationDetected(double lat, double lng);

        void onLocationDetectFailed();
    }

    public GPSTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isLocationEnabled() {
        // True when at least one of the two providers is on.
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) return true;
        }
        return false;
    }

    /**
     * Reports the last known fix at once, then every update, until onDestroy. Fails when no
     * provider is enabled or location may not be read.
     */
    public void detectLocation(GetLocation listener) {
        this.listener = listener;
        // Fails when no provider is on, or when neither the fine nor the coarse permission is
        // granted; either permission alone is enough to continue.
        if (!isLocationEnabled()
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            listener.onLocationDetectFailed();
            return;
        }
        // When both providers have a cached fix, the one with the later time wins. For example, a
        // GPS fix at time 1000 and a network fix at time 5000 give the network fix.
        Location lastKnown = null;
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
            }
        }
        // With no cached fix there is no immediate callback, and the first position arrives
        // through onLocationChange instead.
        if (lastKnown != null) {
            listener.onLocationDetected(lastKnown.getLatitude(), lastKnown.getLongitude());
        }
    }

    public void onDestroy() {
        // Removes this listener from every provider it was registered with.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (listener != null) listener.onLocationChange(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
