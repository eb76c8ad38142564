/*
 * Reads and writes the first-configuration flags in the preferences file named by
 * AppParams.PREF_FIRST_CONFIG_PREFERENCES. Keys come from AppParams, except LANGUAGE_SETTED, which
 * only this class defines. RestartPlayServicesService writes CONFIGURE_GEOFENCE into the same
 * file, so clear also removes that key. Writes use apply, which updates memory at once and saves
 * to disk in the background.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

/**
 * The first-configuration flags, in the "CONFIG" file that other code also reads raw. TERMS holds
 * "terms not accepted yet" (true until the user accepts), CONFIG_FINISHED whether the first
 * configuration ended, AGREEMENT the licence version the user accepted.
 */
public class FirstConfigSharedPreferenceRepository {

    private static final String LANGUAGE_SETTED = "LANGUAGE_SETTED";

    private static SharedPreferences getPreferences() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(AppParams.PREF_FIRST_CONFIG_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean isTermsAppNotSetted() {
        // Defaults to true, so until set, the terms read as not accepted.
        return getPreferences().getBoolean(AppParams.PREF_KEY_FIRST_CONFIG_TERMS, true);
    }

    public static void setTermsAppNotSetted(boolean notSetted) {
        getPreferences().edit().putBoolean(AppParams.PREF_KEY_FIRST_CONFIG_TERMS, notSetted).apply();
    }

    /**
     * Only a setter is here; reading this flag happens elsewhere through the same key.
     */
    public static void setFirstConfigAppFinished(boolean finished) {
        getPreferences().edit().putBoolean(AppParams.PREF_KEY_FIRST_CONFIG_FINISHED, finished).apply();
    }

    public static boolean isLanguageAppSetted() {
        // Defaults to false until a language is chosen.
        return getPreferences().getBoolean(LANGUAGE_SETTED, false);
    }

    public static void setLanguageAppSetted(boolean setted) {
        getPreferences().edit().putBoolean(LANGUAGE_SETTED, setted).apply();
    }

    public static String getLicenseVersionAccepted() {
        // Empty means no licence version has been accepted yet.
        return getPreferences().getString(AppParams.PREF_KEY_FIRST_CONFIG_AGREEMENT, "");
    }

    public static void setLicenseVersionAccepted(String version) {
        getPreferences().edit().putString(AppParams.PREF_KEY_FIRST_CONFIG_AGREEMENT, version).apply();
    }

    public static void clear() {
        // Removes every key in the file. Afterwards the terms read as not accepted, the language
        // as not set and the licence as "".
        getPreferences().edit().clear().apply();
    }
}
