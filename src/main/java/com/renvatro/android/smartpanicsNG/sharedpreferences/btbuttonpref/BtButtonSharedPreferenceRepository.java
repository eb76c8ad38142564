/*
 * Stores the paired Bluetooth panic button in the "BT_BUTTON" preferences as three independent
 * strings, each defaulting to empty. Each setter writes with apply, which updates the in-memory
 * values at once and saves to disk in the background. Whether a button counts as configured
 * depends on the UUID alone.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * The paired Bluetooth panic button: its address/uuid, its name and the action it triggers
 * (Constants.BTN_NAME_*). Empty strings mean nothing is saved.
 */
public class BtButtonSharedPreferenceRepository {

    private static final String PREFERENCES_NAME = "BT_BUTTON";
    private static final String ACTION = "ACTION";
    private static final String UUID = "UUID";
    private static final String NAME = "NAME";

    private static SharedPreferences getPreferences() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True exactly when a non-empty UUID is saved. An action or name without a UUID does not
     * count.
     */
    public static boolean isPanicButtonConfigured() {
        return !getBtButtonActionUuid().isEmpty();
    }

    public static String getBtButtonAction() {
        return getPreferences().getString(ACTION, "");
    }

    public static void setBtButtonAction(String action) {
        // Saving an empty string makes the value read as unset again.
        getPreferences().edit().putString(ACTION, action).apply();
    }

    public static String getBtButtonActionUuid() {
        return getPreferences().getString(UUID, "");
    }

    public static void setBtButtonActionUuid(String uuid) {
        // Writing "" here makes isPanicButtonConfigured return false.
        getPreferences().edit().putString(UUID, uuid).apply();
    }

    public static String getBtButtonName() {
        return getPreferences().getString(NAME, "");
    }

    public static void setBtButtonName(String name) {
        getPreferences().edit().putString(NAME, name).apply();
    }
}
