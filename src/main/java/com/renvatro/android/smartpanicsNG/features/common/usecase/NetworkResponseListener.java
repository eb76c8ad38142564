package com.renvatro.android.smartpanicsNG.features.common.usecase;

/**
 * Result of the listener use cases; serviceId is 1 modules, 2 mail sender, 3 geofences.
 */
public interface NetworkResponseListener {
    void onSuccess(int serviceId);

    void onError();
}
