/*
 * Keeps one shared record of the device's latest GPS fix and latest network fix. start gets the
 * LocationManager once, seeds both fixes from last-known locations near the current time, then
 * subscribes the listener to both providers. Each callback goes through updateLocation, which
 * copies the fix into its slot and asks the map helper to recenter. getBestLocation prefers a
 * recent GPS fix, then a recent network fix, else the newer of the two. Each path checks location
 * permission first.
 */
package com.galtevik.app.galtevik_customer.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.galtevik.app.galtevik_customer.AnalyticsLogger;
import com.galtevik.app.galtevik_customer.CallCenterUtils;
import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.tmap.TmapHelper;

public class GPSHelper {
    /**
     * Created lazily by getInstance under a lock on the class.
     */
    private static GPSHelper instance = null;

    private LocationManager locationManager = null;
    private boolean hasFix = false;
    /**
     * Both slots start as empty Locations with time 0, so they fail the freshness window until a
     * real fix is copied in.
     */
    private Location gpsLocation;
    private Location networkLocation;

    /**
     * Forwards every provider callback into updateLocation; the status and enable callbacks are
     * ignored.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateLocation(location);
            AnalyticsLogger.logEvent("setLoctaion : " + location.getProvider());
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
    };

    public GPSHelper() {
        hasFix = false;
        gpsLocation = new Location("gps");
        networkLocation = new Location("network");
    }

    public static GPSHelper getInstance() {
        synchronized (GPSHelper.class) {
            if(instance == null) {
                instance = new GPSHelper();
                AnalyticsLogger.logEvent( "new GPSHelper()");
            }
        }
        return instance;
    }

    public synchronized void start(final Context context) {
        if(true == CallStateManager.getInstance().hasLocationPermission()) {
            try
            {
                // A repeat call returns here once the manager is held, so the listener is
                // subscribed at most once.
                if(locationManager != null)
                    return;

                long nowMilli = CallCenterUtils.getCurrentTimeMillis();
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if(locationManager != null) {
                    // Seed with last known fixes that are within 90 seconds of now
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if(location != null) {
                        long gpsMilli = location.getTime();

                        // 1000 * 60 * 1.5 gives 90,000 ms, so the window is 90 seconds either side
                        // of now.
                        long sixSec = (long) (1000 * 60 * 1.5);
                        // Bounds are strict: with now at 1,000,000, only fix times from 910,001 to
                        // 1,089,999 are accepted.
                        if (nowMilli - sixSec < gpsMilli && gpsMilli < nowMilli + sixSec) {
                            updateLocation(location);
                        }
                    }

                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if(location != null) {
                        long networkMilli = location.getTime();

                        long sixSec = (long) (1000 * 60 * 1.5);
                        if (nowMilli - sixSec < networkMilli && networkMilli < nowMilli + sixSec) {
                            updateLocation(location);
                        }
                    }
                    // Updates arrive at most every 1000 ms and only after at least 1 metre of
                    // movement.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, locationListener);
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener); // 1 second
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateLocation(Location location) {
        synchronized (GPSHelper.this) {
            if(true == CallStateManager.getInstance().hasLocationPermission()) {
                // A fix from any other provider is not stored, but it still triggers the map
                // recenter below.
                if(location.getProvider().equals(LocationManager.GPS_PROVIDER))
                {
                    // set copies into the existing object, so a Location returned by
                    // getBestLocation changes with later fixes.
                    gpsLocation.set(location);
                    setHasFix(true);
                } else if(location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                    networkLocation.set(location);
                    setHasFix(true);
                }
                TmapHelper.getInstance().updateLocationCenter();
            }
        }
    }

    public synchronized void setHasFix(boolean hasFix) {
        this.hasFix = hasFix;
    }

    /**
     * True only when the manager exists, the GPS provider is enabled, and at least one GPS or
     * network fix has been accepted.
     */
    public synchronized boolean isGpsReady() {
        if(locationManager == null)
            return false;
        else if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false)
            return false;
        else {
            return hasFix;
        }
    }

    synchronized public Location getBestLocation() {
        Location bestLocation = null;
        // Without permission this returns null.
        if(true == CallStateManager.getInstance().hasLocationPermission()) {
            long now = CallCenterUtils.getCurrentTimeMillis();
            long adjust = (long) (1000* 60 * 1.5);
            if(now - adjust < gpsLocation.getTime() && gpsLocation.getTime() < now + adjust)
                bestLocation = gpsLocation;
            else if(now - adjust < networkLocation.getTime() && networkLocation.getTime() < now + adjust)
                bestLocation = networkLocation;

            // Neither fix is recent: fall back to the newer one
            if(bestLocation == null) {
                // Ties go to the network slot, so before any fix this returns the empty network
                // Location with time 0.
                if(gpsLocation.getTime() > networkLocation.getTime())
                    bestLocation = gpsLocation;
                else
                    bestLocation = networkLocation;
            }
        }
        return bestLocation;
    }
}
