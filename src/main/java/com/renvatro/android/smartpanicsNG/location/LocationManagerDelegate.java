package com.renvatro.android.smartpanicsNG.location;

public interface LocationManagerDelegate {
    /**
     * Longitude comes before latitude; accuracy in metres, speed in metres per second, method the
     * position-source code of MapsUtils.codePositionSource.
     */
    void locationManagerFinishedWithCoords(CustomLocationManager locationManager, Double lon, Double lat, float accuracy, String method, float bearing, float speed);
}
