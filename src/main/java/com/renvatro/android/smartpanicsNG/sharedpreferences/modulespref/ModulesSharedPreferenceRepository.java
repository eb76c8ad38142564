/*
 * Static int flags for two server modules, AWCC and video, kept in the private MODULES preferences
 * file, which is fetched again from the application context on every call.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * Server modules the account may use: 1 enabled, 0 off.
 */
public class ModulesSharedPreferenceRepository {

    private static final String PREFERENCES_NAME = "MODULES";
    private static final String AWCC_ENABLED = "AWCC_ENABLED";
    private static final String VIDEO_MODULE_ENABLED = "VIDEO_MODULE_ENABLED";

    private static SharedPreferences getPreferences() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static int getAwccEnabled() {
        // Reads 0 when the flag was never stored, so a module counts as off until a setter runs.
        return getPreferences().getInt(AWCC_ENABLED, 0);
    }

    public static void setAwccEnabled(int enabled) {
        // Stores any int as given; nothing here limits it to 0 or 1.
        getPreferences().edit().putInt(AWCC_ENABLED, enabled).apply();
    }

    public static int getVideoModuleEnabled() {
        return getPreferences().getInt(VIDEO_MODULE_ENABLED, 0);
    }

    public static void setVideoModuleEnabled(int enabled) {
        getPreferences().edit().putInt(VIDEO_MODULE_ENABLED, enabled).apply();
    }
}
