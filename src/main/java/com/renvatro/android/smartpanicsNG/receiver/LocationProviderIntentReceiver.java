/*
 * Reacts to changes in the location provider settings while the app has a server configured.
 * Unless the TERMS preference is set, it logs which providers are enabled. When all providers are
 * off, it records a CONFIGURE_GEOFENCE flag in the CONFIG preferences. On a later change with a
 * provider enabled, the flag makes it start RestartPlayServicesService, but only if geofences
 * exist.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.impl.RestartPlayServicesService;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.util.ArrayList;

public class LocationProviderIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("LocationProvider", "Geofence debug");
        // A null server IP skips all handling, including logging.
        if (RenvaTroApplication.getAppServerData().getIp() != null) {
            SharedPreferences prefs = RenvaTroApplication.getAppContext().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
            // TERMS defaults to false, so the logging and geofence handling run unless the
            // preference has been explicitly set to true.
            boolean terms = prefs.getBoolean("TERMS", false);

            if (!terms) {
                ArrayList<String> list = getLocationServicesStatus();

                String dateStr = ToolBox.getLogDateString();

                // Joins the enabled providers with ", ": both enabled gives "GPS, NET", only
                // network gives "NET", and an empty list is logged as "none".
                String enabledStr = "";
                for (String s : list) {
                    if (!enabledStr.equals("")) {
                        enabledStr = enabledStr.concat(", ");
                    }
                    enabledStr = enabledStr.concat(s);
                }

                if (enabledStr.equals("")) {
                    enabledStr = "none";
                }
                ReadWriteLog readWriteLogGPS = new ReadWriteLog();
                String statusGPS = "Location services configuration changed. Enabled: " + enabledStr;
                readWriteLogGPS.writeOnLog(statusGPS, dateStr.substring(0, 8), dateStr.substring(8, 14), "", "", "");

                // No provider enabled: mark that geofences must be set up again once a provider
                // returns. commit() writes synchronously, so a later broadcast sees the flag.
                if (list.size() == 0) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("CONFIGURE_GEOFENCE", true);
                    edit.commit();
                } else {
                    // The flag is only read here, never cleared, so every later change with a
                    // provider on repeats the restart while geofences exist.
                    if (prefs.getBoolean("CONFIGURE_GEOFENCE", false)) {
                        if (RenvaTroApplication.getAppContext().getGeocercas().size() > 0) {
                            Intent restartServiceIntent = new Intent(RenvaTroApplication.getAppContext(),
                                    RestartPlayServicesService.class);

                            // From API 26 a service started from the background must be started
                            // with startForegroundService; older versions use startService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                RenvaTroApplication.getAppContext().startForegroundService(restartServiceIntent);
                            } else {
                                RenvaTroApplication.getAppContext().startService(restartServiceIntent);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Checks the GPS provider first, then the network provider, so the labels always come out in
     * the order GPS, NET.
     */
    private ArrayList<String> getLocationServicesStatus() {
        ArrayList<String> list = new ArrayList<>();
        LocationManager service = (LocationManager) RenvaTroApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        boolean enabledgps = service.isProviderEnabled(
                LocationManager.GPS_PROVIDER);
        boolean enablednetwork = service.isProviderEnabled(
                LocationManager.NETWORK_PROVIDER);

        if (enabledgps)
            list.add("GPS");
        if (enablednetwork)
            list.add("NET");

        return list;
    }
}
