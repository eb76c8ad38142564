package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetGeofencesUseCase;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

/**
 * Sets the geofences up again once a location provider is back after all were off: reloads them,
 * clears the CONFIGURE_GEOFENCE mark left by LocationProviderIntentReceiver and stops.
 */
public class RestartPlayServicesService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so it goes to the foreground at once.
        startForeground(500, new NotificationHelper(getApplicationContext())
                .getBackgroundNotificationChannel(getText(R.string.app_name).toString(), "").build());

        new ReadWriteLog().writeOnLog("Location services back: reloading geofences");
        new GetGeofencesUseCase().getGeofences(null);
        getSharedPreferences(AppParams.PREF_FIRST_CONFIG_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(AppParams.PREF_KEY_FIRST_CONFIG_CONFIGURE_GEOFENCE, false).apply();

        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
