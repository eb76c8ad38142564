/*
 * Stores the whole list of VideoGroup objects as one Gson JSON string under the VIDEO_GROUPS key
 * of its own preferences file; saving replaces the previous list and reading parses it back.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.videogrouppref;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup;

import java.util.ArrayList;

/**
 * The user's video groups, kept as a JSON list.
 */
public class VideogroupSharedPreferenceRepository {

    private static final String PREFERENCES_NAME = "VIDEO_GROUPS";
    private static final String VIDEO_GROUPS = "VIDEO_GROUPS";

    private static SharedPreferences getPreferences() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Never null: an empty list when none are saved.
     */
    public static ArrayList<VideoGroup> getVideoGroups() {
        String json = getPreferences().getString(VIDEO_GROUPS, null);
        // A missing key gives a new empty list, so callers can iterate without a null check.
        if (json == null) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // VideoGroup items instead of generic maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<VideoGroup>>() {}.getType());
    }

    public static void saveVideoGroups(ArrayList<VideoGroup> videoGroups) {
        // Serializes the list as given and overwrites the previous JSON in full.
        getPreferences().edit().putString(VIDEO_GROUPS, new Gson().toJson(videoGroups)).apply();
    }
}
