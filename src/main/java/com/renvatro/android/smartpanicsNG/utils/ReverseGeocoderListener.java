package com.renvatro.android.smartpanicsNG.utils;

public interface ReverseGeocoderListener {
    /**
     * The address, or "N/A1" when nothing was found and "N/A2" when the request failed.
     */
    void onReverseGeocoderAsyncTaskFinished(String address);
}
