/*
 * Lazily builds one process-wide instance around the private "LOGIN" preferences file; callers
 * reach it through getInstance and then read or edit the file through getPreferences.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the login preferences file, opened once with the application context.
 */
public class LoginSharedPreferenceManager {

    private static final String PREFERENCES_NAME = "LOGIN";
    private static LoginSharedPreferenceManager instance;

    private final SharedPreferences preferences;

    private LoginSharedPreferenceManager(Context context) {
        // Going through getApplicationContext keeps the stored singleton from holding on to
        // whatever Activity the first caller passed.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first calls on different threads cannot build two instances; once built,
     * later calls ignore their context argument.
     */
    public static synchronized LoginSharedPreferenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginSharedPreferenceManager(context);
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
