/*
 * All state is static: the platform LocationManager, set lazily, and a map from each delegate to
 * its listener. Every change to that map happens while holding the class lock. A request picks a
 * provider, unregisters the delegate's earlier listener, and registers a new one on the main
 * looper. The first fix unregisters it, removes the entry, and then calls the delegate with a
 * fresh instance.
 */
package com.renvatro.android.smartpanicsNG.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.HashMap;

/**
 * Fetches the current location once per request and reports it to the delegate. A delegate has
 * at most one request pending: a new request for it replaces one that got no fix yet.
 */
public class CustomLocationManager {

    private static final String TAG = "@-CustomLocationManager";
    /**
     * Null until setup runs, either explicitly or on the first request.
     */
    private static LocationManager locationManager;
    /**
     * Looked up through the delegate's equals and hashCode. An entry exists only while its
     * listener is registered.
     */
    private static final HashMap<LocationManagerDelegate, LocationListener> pending = new HashMap<>();

    private CustomLocationManager() {
    }

    public static void setup() {
        locationManager = (LocationManager) RenvaTroApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Uses GPS when it is on, otherwise the network provider, through the application context's
     * LocationManager. context is not used (every caller passes null).
     */
    @SuppressLint("MissingPermission")
    public static synchronized void startRetrievingCurrentLocationWithDelegate(final LocationManagerDelegate delegate, Context context) {
        if (locationManager == null) {
            setup();
        }
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // Removed before registering the new listener, so an older request can no longer report to
        // this delegate.
        LocationListener previous = pending.remove(delegate);
        if (previous != null) {
            locationManager.removeUpdates(previous);
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Locked so this removal cannot interleave with a new request for the same
                // delegate.
                synchronized (CustomLocationManager.class) {
                    locationManager.removeUpdates(this);
                    pending.remove(delegate);
                }
                // The entry is already removed here, so if the delegate starts a new request from
                // this callback, that request is kept. Longitude is passed first.
                delegate.locationManagerFinishedWithCoords(new CustomLocationManager(), location.getLongitude(),
                        location.getLatitude(), location.getAccuracy(), MapsUtils.codePositionSource(location.getProvider()),
                        location.getBearing(), location.getSpeed());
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
        try {
            // Zero minimum time and distance deliver the first available fix at once. The main
            // looper means the callback runs on the UI thread.
            locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            // Recorded only after registration succeeds, so a failed request leaves no entry.
            pending.put(delegate, listener);
        } catch (SecurityException | IllegalArgumentException e) {
            // A failure is only logged, and the delegate is never called for this request.
            Log.e(TAG, "cannot request location from " + provider + ": " + e.getMessage());
        }
    }
}
