package com.renvatro.android.smartpanicsNG.utils;

public interface DirectionsListener {
    /**
     * status is Directions.RESULT_OK, NETWORK_ERROR or NO_DIRECTIONS_FOUND.
     */
    void onDirectionsAsyncTaskFinished(int status, long distanceMeters, String distanceText, long durationSeconds, String durationText);
}
