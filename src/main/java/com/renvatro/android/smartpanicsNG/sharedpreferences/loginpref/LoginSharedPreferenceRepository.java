/*
 * Static getters and setters for the server ip and port, each kept as a string in the LOGIN
 * preferences file, which is reached through LoginSharedPreferenceManager and the application
 * context.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref;

import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * The server address the user typed or scanned on the connection screens. "" means none saved.
 */
public class LoginSharedPreferenceRepository {

    private static final String IP = "IP";
    private static final String PORT = "PORT";

    private static SharedPreferences getPreferences() {
        return LoginSharedPreferenceManager.getInstance(RenvaTroApplication.getAppContext()).getPreferences();
    }

    public static String getIp() {
        return getPreferences().getString(IP, "");
    }

    public static void setIp(String ip) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getIp right after sees the new value.
        getPreferences().edit().putString(IP, ip).apply();
    }

    public static String getPort() {
        return getPreferences().getString(PORT, "");
    }

    public static void setPort(String port) {
        getPreferences().edit().putString(PORT, port).apply();
    }
}
