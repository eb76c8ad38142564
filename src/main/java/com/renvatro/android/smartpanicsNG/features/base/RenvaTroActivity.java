package com.renvatro.android.smartpanicsNG.features.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.location.CustomLocationManager;

import java.util.ArrayList;

/**
 * Base of the screens of the configured app: each finds and sets up its views in
 * findAndInitViews, and may ask for the runtime permissions and prepare location.
 */
public abstract class RenvaTroActivity extends MyBaseActivity {

    protected static final int PERMISSIONS_REQUEST = 1;

    protected abstract void findAndInitViews();

    /**
     * Asks at once for every permission the app uses that is not granted yet.
     */
    protected void checkUserPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.READ_CONTACTS);
        permissions.add(Manifest.permission.CALL_PHONE);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.SEND_SMS);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSIONS_REQUEST);
        }
    }

    /**
     * Prepares the location services the alarm and geofence checks use.
     */
    protected void buildGoogleApiClient() {
        CustomLocationManager.setup();
    }

    /**
     * Drops the dealer geofence positions are checked against.
     */
    protected void unregisterGeofences() {
        RenvaTroApplication.getAppGlobalData().getGeocercaDealer().setGeocercaCoords(new ArrayList<>());
        RenvaTroApplication.getAppGlobalData().setGeofencesLoaded(false);
    }
}
