/*
 * Looks up a driving route between two coordinates through the Google Maps Directions web API and
 * reports the first leg's distance and duration. execute builds the request URL from the stored
 * coordinates and the configured Google key, then starts an HttpGetRequest. The request's callback
 * parses the JSON and calls the listener with one of three result codes. The listener field is
 * read when the callback runs, so a setListener call made after execute still receives the result,
 * and a null listener silently drops it. cancel only has an effect once execute has created the
 * request.
 */
package com.renvatro.android.smartpanicsNG.utils;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class Directions {

    /**
     * Result codes passed as the first listener argument; only RESULT_OK comes with real distance
     * and duration values, while the other two come with zeros and empty strings.
     */
    public static final int RESULT_OK = 0;
    public static final int NETWORK_ERROR = 1;
    public static final int NO_DIRECTIONS_FOUND = 2;

    private DirectionsListener listener;
    HttpGetRequest request;

    double latitudeStart;
    double longitudeStart;
    double latitudeEnd;
    double longitudeEnd;


    public Directions(DirectionsListener listener, double latitudeStart, double longitudeStart, double latitudeEnd, double longitudeEnd) {
        this.listener = listener;
        this.latitudeStart = latitudeStart;
        this.longitudeStart = longitudeStart;
        this.latitudeEnd = latitudeEnd;
        this.longitudeEnd = longitudeEnd;
    }

    /**
     * Does nothing before execute, because request is still null until then.
     */
    public void cancel() {

        if (request != null) {
            request.cancel();
        }
    }

    public void execute() {

        StringBuilder urlDirection = new StringBuilder();

        urlDirection.append(AppParams.GOOGLE_MAPS_API_URL + "/maps/api/directions/json?");
        urlDirection.append("&key=");
        urlDirection.append(RenvaTroApplication.getAppConfigData().getGoogleKey());
        // String.valueOf on a double gives, for example, "-34.6" and "-58.4", so origin becomes
        // "-34.6,-58.4" in lat,lng order.
        urlDirection.append("&origin=");
        urlDirection.append(String.valueOf(latitudeStart));
        urlDirection.append(",");
        urlDirection.append(String.valueOf(longitudeStart));
        urlDirection.append("&destination=");
        urlDirection.append(String.valueOf(latitudeEnd));
        urlDirection.append(",");
        urlDirection.append(String.valueOf(longitudeEnd));

        request = new HttpGetRequest(
                urlDirection.toString(), null, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                // A transport failure is reported as NETWORK_ERROR and parsing is skipped
                // entirely.
                if (!success) {
                    //network error

                    if (listener != null) {
                        listener.onDirectionsAsyncTaskFinished(NETWORK_ERROR, 0, "", 0, "");
                    }

                    return;
                }

                try {

                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");

                    // Any status other than "OK", such as a zero-results status, falls through to
                    // NO_DIRECTIONS_FOUND below.
                    if (status.compareTo("OK") == 0) {
                        JSONArray routes = object.getJSONArray("routes");
                        if (routes != null && routes.length() > 0) {

                            // Reads only the first route's first leg. In the Directions API,
                            // "value" is in meters for distance and seconds for duration, and
                            // "text" is a human-readable form of the same amount.
                            JSONObject distanceMeter = routes.getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONObject("distance");
                            JSONObject durationMeter = routes.getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONObject("duration");

                            if (listener != null) {
                                listener.onDirectionsAsyncTaskFinished(RESULT_OK, distanceMeter.getLong("value"), distanceMeter.getString("text"), durationMeter.getLong("value"), durationMeter.getString("text"));
                            }

                            return;
                        }

                    }

                    // Reached when the status is not OK or the routes array is empty.
                    if (listener != null) {
                        listener.onDirectionsAsyncTaskFinished(NO_DIRECTIONS_FOUND, 0, "", 0, "");
                    }

                } catch (Exception e) {
                    // Malformed JSON or a missing legs, distance or duration field is reported as
                    // NO_DIRECTIONS_FOUND, not as NETWORK_ERROR.
                    if (listener != null) {
                        listener.onDirectionsAsyncTaskFinished(NO_DIRECTIONS_FOUND, 0, "", 0, "");
                    }
                }
            }

            @Override
            public void onProgressUpdated(int progress) {

            }
        });

        request.execute();
    }

    public DirectionsListener getListener() {
        return listener;
    }

    public void setListener(DirectionsListener listener) {
        this.listener = listener;
    }

}
