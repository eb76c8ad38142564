package com.renvatro.android.smartpanicsNG.features.common.searchaddress.address;

/**
 * The part of the Place Details answer the app uses: {"result":{"geometry":{"location":
 * {"lat":..,"lng":..}}}}. The geometry is handed on as JSON, so its fields have no getters.
 */
public class PlaceDetailResult {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private Geometry geometry;

        public Geometry getGeometry() {
            return geometry;
        }
    }

    public static class Geometry {

        private Location location;
    }

    public static class Location {

        private double lat;
        private double lng;
    }
}
