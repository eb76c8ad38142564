package com.renvatro.android.smartpanicsNG.location;

import android.location.LocationManager;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import org.osmdroid.util.GeoPoint;

import java.util.List;
import java.util.Locale;

public class MapsUtils {

    private static final double METERS_PER_DEGREE_LAT = 110540;
    private static final double METERS_PER_DEGREE_LON = 111320;

    /**
     * "V" when the position is inside the dealer's coverage polygon, or outside it by no more than
     * the accuracy in metres; "I" otherwise. Callers check first that the polygon has 3 points.
     */
    public static String isValidLocation(double lat, double lon, float accuracy) {
        List<GeoPoint> polygon = RenvaTroApplication.getAppGlobalData().getGeocercaDealer().getGeocercaCoords();
        boolean inside = false;
        double minDistance = Double.MAX_VALUE;
        double cosLat = Math.cos(Math.toRadians(lat));
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            GeoPoint a = polygon.get(i);
            GeoPoint b = polygon.get(j);
            if ((a.getLatitude() > lat) != (b.getLatitude() > lat)
                    && lon < (b.getLongitude() - a.getLongitude()) * (lat - a.getLatitude())
                    / (b.getLatitude() - a.getLatitude()) + a.getLongitude()) {
                inside = !inside;
            }
            // distance from the position to edge a-b, in metres on a local flat projection
            double ax = (a.getLongitude() - lon) * cosLat * METERS_PER_DEGREE_LON;
            double ay = (a.getLatitude() - lat) * METERS_PER_DEGREE_LAT;
            double bx = (b.getLongitude() - lon) * cosLat * METERS_PER_DEGREE_LON;
            double by = (b.getLatitude() - lat) * METERS_PER_DEGREE_LAT;
            double dx = bx - ax, dy = by - ay;
            double t = (dx == 0 && dy == 0) ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / (dx * dx + dy * dy)));
            minDistance = Math.min(minDistance, Math.hypot(ax + t * dx, ay + t * dy));
        }
        return inside || minDistance <= accuracy ? "V" : "I";
    }

    /**
     * The geofence flag sent with an event: isValidLocation when the dealer geofence has at least
     * 3 points, the area it needs; with fewer the position counts as valid, "V".
     */
    public static String checkGeoFlag(double lat, double lon, float accuracy) {
        if (RenvaTroApplication.getAppGlobalData().getGeocercaDealer().getGeocercaCoords().size() > 2) {
            return isValidLocation(lat, lon, accuracy);
        }
        return "V";
    }

    /**
     * The server's position-source code for an Android provider: "GPS", "NET", "OFF" when there
     * is none, otherwise the provider name in capitals.
     */
    public static String codePositionSource(String provider) {
        if (provider == null) {
            return "OFF";
        }
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            return "GPS";
        }
        if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            return "NET";
        }
        return provider.toUpperCase(Locale.US);
    }
}
