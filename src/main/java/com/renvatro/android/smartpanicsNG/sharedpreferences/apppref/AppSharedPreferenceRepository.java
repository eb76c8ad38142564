package com.renvatro.android.smartpanicsNG.sharedpreferences.apppref;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.Locale;

/**
 * General app settings: the language code the app runs in.
 */
public class AppSharedPreferenceRepository {

    private static final String PREFERENCES_NAME = "APP";
    private static final String LANGUAGE = "LANGUAGE";

    private static SharedPreferences getPreferences() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The chosen language code ("es", "en"…); the device language until one is chosen.
     */
    public static String getLanguage() {
        return getPreferences().getString(LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static void setLanguage(String code) {
        getPreferences().edit().putString(LANGUAGE, code).apply();
    }
}
