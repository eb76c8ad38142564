package com.renvatro.android.smartpanicsNG.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Delivers location fixes from the platform LocationManager to a callback, either every interval
 * (time mode, milliseconds) or every time the device has moved a distance (distance mode,
 * metres). A continuous helper keeps delivering until stopLocationUpdates; otherwise it stops
 * after the first fix. Without the location permission an Activity context asks for it with
 * REQUEST_PERMISSIONS_REQUEST_CODE, and the screen calls startLocationUpdates once granted.
 */
public class CurrentLocationHelper {

    public interface MyLocationCallback {
        void onLocationResult(Location location);
    }

    public static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    private static final String TAG = "@-CurrentLocationHelper";

    private final Context context;
    private final long intervalMs;
    private final float distanceMeters;
    private final boolean continuous;
    private final MyLocationCallback callback;
    private final LocationManager locationManager;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!continuous) {
                stopLocationUpdates();
            }
            callback.onLocationResult(location);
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

    public CurrentLocationHelper(Context context, long intervalMs, boolean continuous, MyLocationCallback callback) {
        this(context, intervalMs, 0f, continuous, callback);
    }

    public CurrentLocationHelper(Context context, float distanceMeters, boolean continuous, MyLocationCallback callback) {
        this(context, 0L, distanceMeters, continuous, callback);
    }

    /**
     * The context itself receives the fixes: the first only with firstFixOnly, otherwise each
     * until it stops the updates.
     */
    public CurrentLocationHelper(Context context, long intervalMs, boolean firstFixOnly) {
        this(context, intervalMs, 0f, !firstFixOnly, (MyLocationCallback) context);
    }

    private CurrentLocationHelper(Context context, long intervalMs, float distanceMeters, boolean continuous, MyLocationCallback callback) {
        this.context = context;
        this.intervalMs = intervalMs;
        this.distanceMeters = distanceMeters;
        this.continuous = continuous;
        this.callback = callback;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isGPSEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void checkPermissionsAndStartLocationUpdates() {
        startLocationUpdates();
    }

    /**
     * Listens on GPS when it is on, otherwise on the network provider.
     */
    public void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
            } else {
                Log.w(TAG, "no location permission");
            }
            return;
        }
        String provider = isGPSEnabled() ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (!locationManager.isProviderEnabled(provider)) {
            Log.w(TAG, "no location provider enabled");
            return;
        }
        locationManager.requestLocationUpdates(provider, intervalMs, distanceMeters, listener, Looper.getMainLooper());
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(listener);
    }
}
