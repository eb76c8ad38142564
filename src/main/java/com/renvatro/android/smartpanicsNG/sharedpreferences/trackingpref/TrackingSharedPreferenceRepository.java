/*
 * Static getters and setters for the tracking settings, each a typed entry in the preferences file
 * named by AppParams.TRACKING_PREFERENCES_NAME. Each getter falls back to a default when its key
 * is absent, so a fresh install reads AppParams.TRACKING_DEFAULT_* values instead of zeros.
 * Setters write through apply(), so the new value is readable at once while the disk write runs in
 * the background.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

/**
 * Tracking settings: enabled state (2 = enabled), distance in metres, time in minutes, speed
 * limit in km/h (0 = off), low-battery report and hide mode.
 */
public class TrackingSharedPreferenceRepository {

    /**
     * These key strings are what sits in the file; renaming one makes existing installs read the
     * default again.
     */
    private static final String ENABLED = "TRACKING_ENABLED";
    private static final String DISTANCE = "TRACKING_DISTANCE";
    private static final String TIME = "TRACKING_TIME";
    private static final String SPEED = "TRACKING_SPEED";
    private static final String BATTERY = "TRACKING_BATTERY";
    private static final String HIDE_MODE = "TRACKING_HIDE_MODE";

    private static SharedPreferences getPreferences() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(AppParams.TRACKING_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static int getTrackingEnabled() {
        // Defaults to 0 when never stored; unlike the other settings it takes no AppParams
        // default.
        return getPreferences().getInt(ENABLED, 0);
    }

    public static void setTrackingEnabled(int enabled) {
        getPreferences().edit().putInt(ENABLED, enabled).apply();
    }

    public static int getTrackingDistance() {
        return getPreferences().getInt(DISTANCE, AppParams.TRACKING_DEFAULT_DISTANCE);
    }

    public static void setTrackingDistance(int distance) {
        getPreferences().edit().putInt(DISTANCE, distance).apply();
    }

    public static int getTrackingTime() {
        return getPreferences().getInt(TIME, AppParams.TRACKING_DEFAULT_TIME);
    }

    public static void setTrackingTime(int time) {
        getPreferences().edit().putInt(TIME, time).apply();
    }

    public static int getTrackingSpeed() {
        return getPreferences().getInt(SPEED, AppParams.TRACKING_DEFAULT_SPEED);
    }

    public static void setTrackingSpeed(int speed) {
        getPreferences().edit().putInt(SPEED, speed).apply();
    }

    /**
     * Stored with putBoolean; reading this key with getInt, or an int key with getBoolean, throws
     * ClassCastException, so each key must keep a single type.
     */
    public static boolean getTrackingBattery() {
        return getPreferences().getBoolean(BATTERY, AppParams.TRACKING_DEFAULT_BATTERY);
    }

    public static void setTrackingBattery(boolean battery) {
        getPreferences().edit().putBoolean(BATTERY, battery).apply();
    }

    public static boolean getTrackingHideMode() {
        return getPreferences().getBoolean(HIDE_MODE, AppParams.TRACKING_DEFAULT_HIDE_MODE);
    }

    public static void setTrackingHideMode(boolean hideMode) {
        getPreferences().edit().putBoolean(HIDE_MODE, hideMode).apply();
    }
}
