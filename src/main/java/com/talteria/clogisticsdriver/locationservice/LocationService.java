/*
 * Runs a started service that creates a GPSTracker when the service is created and, on each start
 * request, asks it to detect the location if location is enabled. Each fix the tracker reports,
 * whether detected once or changed later, is written into GPSTracker's static currLat and currLong
 * fields, so any code reading those fields sees the latest coordinates.
 */
package com.talteria.clogisticsdriver.locationservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class LocationService extends Service implements GPSTracker.GetLocation
{
    private GPSTracker gpsTracker;


    public LocationService()
    {
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The tracker is built here, before any onStartCommand call, which relies on it being
        // non-null.
        gpsTracker = new GPSTracker(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (gpsTracker.isLocationEnabled())
        {
            gpsTracker.detectLocation(this);
        }
        // START_NOT_STICKY means the system does not recreate this service after killing the
        // process until something starts it again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        gpsTracker.onDestroy();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported, so clients can only start and stop this service.
        return null;
    }

    @Override
    public void onLocationChange(double lat, double lng)
    {
        // Both callbacks write the same static fields, so whichever reports last wins.
        GPSTracker.currLat = lat;
        GPSTracker.currLong = lng;

        System.out.println("sammy_LocationService_onLocationChange LAT: " + lat + "  LNG: " + lng);
    }

    @Override
    public void onLocationDetected(double lat, double lng)
    {
        GPSTracker.currLat = lat;
        GPSTracker.currLong = lng;

        System.out.println("sammy_LocationService_onLocationDetected LAT: " + lat + "  LNG: " + lng);
    }

    @Override
    public void onLocationDetectFailed()
    {
    }
}
