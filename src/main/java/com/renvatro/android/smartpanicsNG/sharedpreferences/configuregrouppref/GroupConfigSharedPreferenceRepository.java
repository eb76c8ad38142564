/*
 * Stores the group module's three integers in the preferences file named by
 * AppParams.CONFIGURE_GROUP_PREFERENCES_NAME. Each getter defaults to 0, so a fresh install reads
 * as disabled, with limit 0 and total 0. Setters write with apply, so a read right after a set
 * already sees the new value.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

/**
 * Group module settings: whether it is enabled (0 = off), the member limit and the current
 * member total.
 */
public class GroupConfigSharedPreferenceRepository {

    private static final String ENABLED = "ENABLED";
    private static final String LIMIT = "LIMIT";
    private static final String TOTAL = "TOTAL";

    private static SharedPreferences getPreferences() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(AppParams.CONFIGURE_GROUP_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static int getConfigureGroupEnabled() {
        // 0 means off. This class does not check any other value.
        return getPreferences().getInt(ENABLED, 0);
    }

    public static void setConfigureGroupEnabled(int enabled) {
        getPreferences().edit().putInt(ENABLED, enabled).apply();
    }

    public static int getConfigureGroupLimit() {
        // No rule here ties total to limit; callers must enforce any bound.
        return getPreferences().getInt(LIMIT, 0);
    }

    public static void setConfigureGroupLimit(int limit) {
        getPreferences().edit().putInt(LIMIT, limit).apply();
    }

    public static int getConfigureGroupTotal() {
        // Only stored as given; it is not incremented or clamped here.
        return getPreferences().getInt(TOTAL, 0);
    }

    public static void setConfigureGroupTotal(int total) {
        getPreferences().edit().putInt(TOTAL, total).apply();
    }
}
