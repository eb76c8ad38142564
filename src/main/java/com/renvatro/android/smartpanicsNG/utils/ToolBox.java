/*
 * Groups static helpers used across the app: screen shape test, battery percentage, a persistent
 * device identifier, density-based URL templating, log timestamps, SMS composition and density
 * naming. The identifier lives under the "imei" key in the default shared preferences, which
 * getDeviceImei, getRandomImei and setImei all read or write.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class ToolBox {

    private static final String ALLOWED_CHARACTERS ="1234567890abcdefghijklmnopqrstuvwxyz";

    public static boolean isSquareScreen(int width,int height){
        // square when the width is within 20% of the height
        double tolerance = 0.2 * height;
        // Example: height 1000 gives a tolerance of 200, so any width from 800 to 1200 counts as
        // square.
        if (width >= height - tolerance && width <= height + tolerance)
            return true;
        return false;
    }
    public static float getBatteryLevel(Context c) {
        // Registering a null receiver registers nothing and returns the last sticky battery
        // broadcast, or null if none exists.
        Intent batteryIntent = c.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = -1;
        int scale = -1;
        if (batteryIntent != null) {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }
        if(level == -1 || scale == -1) {
            return 0.0f;
        }

        // Example: level 45 on scale 100 gives 45.0; level 1 on scale 2 gives 50.0. A missing
        // intent or extra yields 0.0.
        return ((float)level / (float)scale) * 100.0f;
    }

    /**
     * A stored value wins; otherwise above Android 9 a random UUID is stored, older releases
     * without READ_PHONE_STATE clear app data and return an empty string without storing anything,
     * and with the permission the telephony device ID is stored.
     */
    public static String getDeviceImei(final Context context) {

        if(RenvaTroApplication.DEBUG_MODE){
            return "357715081358766";
        }

        TelephonyManager telephonyManager;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String imei = preferences.getString("imei", null);

        if(imei == null || imei.isEmpty()){
            imei = UUID.randomUUID().toString();

            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                setImei(preferences, imei);
                new ReadWriteLog().writeOnLog("Se agrega IMEI UUID");
                return imei;
            }
            else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                RenvaTroApplication.getAppContext().clearData();

                Intent complete = new Intent("com.renvatro.android.myalomra.NAK_BROADCAST");
                context.sendBroadcast(complete);

                // Prepares a looper on the calling thread when it has none; the toast itself is
                // posted to the main looper, so it shows whichever thread calls this.
                if(Looper.myLooper() == null){
                    Looper.prepare();
                }


                new ReadWriteLog().writeOnLog("Sin permiso para leer IMEI");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context,R.string.permission_denied_sim_android,Toast.LENGTH_LONG).show();
                    }
                });

                return "";
            }

            // A null device ID makes equals throw, and the catch then stores the generated UUID
            // instead.
            try {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = telephonyManager.getDeviceId();

                if (deviceId.equals("000000000000000")) {
                    deviceId = imei;
                }

                setImei(preferences, deviceId);

                imei = deviceId;
            } catch (Exception ex){
                new ReadWriteLog().writeOnLog("Error al obtener imei:" + ex.getMessage());
                setImei(preferences, imei);

            }
        }
        return imei;
    }

    public static String getRandomImei(SharedPreferences preferences) {
        Random rand = new Random();

        // Fifteen characters drawn from the 36 lowercase letters and digits and then uppercased,
        // so the result mixes digits and A-Z; the same uppercased key is stored and returned.
        StringBuilder key = new StringBuilder(15);
        for (int i = 0; i < 15; i++) {
            int index = rand.nextInt(ALLOWED_CHARACTERS.length());
            key.append(ALLOWED_CHARACTERS.substring(index, index+1));
        }

        setImei(preferences, key.toString().toUpperCase());

        return key.toString().toUpperCase();
    }

    private static void setImei(SharedPreferences pref, String imei){
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("imei", imei);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // following getString already sees the new value.
        editor.apply();
    }

    public static String setDPI(String url){

        try {
            float dpi = RenvaTroApplication.getAppContext().getResources().getDisplayMetrics().density;
            // Example: "img/{dpi}/logo.png" at density 2.0 becomes "img/xhdpi/logo.png"; if the
            // application context or its resources are null, the URL comes back unchanged.
            url = url.replace("{dpi}", ToolBox.getDensityName(dpi));
        }
        catch (NullPointerException ex){

        }
        return url;
    }

    public static String getLogDateString(){
        // Produces 14 digits, year through second, in the device time zone, with US digits
        // whatever the locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date date = new Date();
        return dateFormat.format(date).toString();
    }

    public static void sendSMS(Activity context, String number, String body){
        // ACTION_VIEW on an smsto: URI opens a messaging app prefilled with the number and body;
        // the user still sends it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String strUri = "smsto:"+number;
        Log.d("@-Toolbox", "SMS - "+strUri);
        intent.setData(Uri.parse(strUri));
        intent.putExtra("sms_body", body);
        // With no app able to handle the intent, nothing happens and nothing is reported.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            Log.d("@-Toolbox", "Start Sending SMS");
            context.startActivity(intent);
        }
    }

    public static String getDensityName(float density) {
        // Exact float equality: 0.75 and 1.0 both map to mdpi, and any unlisted density such as
        // 2.625 or 4.0 falls through to xxhdpi.
        if (density == 0.75) {
            return "mdpi";
        }
        if (density == 1.0f) {
            return "mdpi";
        }
        if (density == 1.5) {
            return "hdpi";
        }
        if (density == 2.0f) {
            return "xhdpi";
        }
        if (density == 3.0f) {
            return "xxhdpi";
        }

        return "xxhdpi";
    }
}
