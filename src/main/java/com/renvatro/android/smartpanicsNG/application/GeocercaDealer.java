package com.renvatro.android.smartpanicsNG.application;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The dealer's coverage geofence: the polygon positions are checked against (at least 3 points
 * to form an area).
 */
public class GeocercaDealer {

    private List<GeoPoint> geocercaCoords = new ArrayList<>();

    public List<GeoPoint> getGeocercaCoords() {
        return geocercaCoords;
    }

    public void setGeocercaCoords(List<GeoPoint> geocercaCoords) {
        this.geocercaCoords = geocercaCoords;
    }
}
