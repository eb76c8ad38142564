package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;

/**
 * Receives NAK_BROADCAST, sent after the app's data was cleared (account rejected, licence
 * declined, no device id), and restarts the app from SplashActivity on a fresh task, so the start
 * flow runs again on the cleared configuration. Registered at runtime by the application.
 */
public class NakReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent splash = new Intent(context, SplashActivity.class);
        splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(splash);
    }
}
