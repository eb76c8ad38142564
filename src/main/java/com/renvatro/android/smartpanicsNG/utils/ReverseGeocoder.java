/*
 * Turns a latitude and longitude into a street address via the Google Maps Geocoding JSON
 * endpoint. execute builds the URL from the configured API base and key, sends it through an
 * HttpGetRequest and parses the response inside its callback, passing the first result's formatted
 * address to the listener. Failures come back as fixed text instead of errors: "N/A2" for a failed
 * request or unparsable body, "N/A1" for a non-OK status or empty results, "N/A" when the first
 * result lacks an address. cancel affects only the request most recently started by execute.
 */
package com.renvatro.android.smartpanicsNG.utils;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;

import java.util.Formatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReverseGeocoder{

    private ReverseGeocoderListener listener;

    String latitude;
    String longitude;

    HttpGetRequest request;

    public ReverseGeocoder(ReverseGeocoderListener listener, String latitude, String longitude) {
        this.listener = listener;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void cancel(){
        if(request!=null)
            request.cancel();
    }

    public void execute(){
        StringBuilder urlString = new StringBuilder();
        Formatter formatter = new Formatter(urlString, Locale.US);
        // Coordinates are inserted as given, comma-separated, e.g. latitude "40.7" and longitude
        // "-74.0" yield "&latlng=40.7,-74.0" at the end of the URL.
        formatter.format(AppParams.GOOGLE_MAPS_API_URL + "/maps/api/geocode/json?sensor=false&key="+RenvaTroApplication.getAppConfigData().getGoogleKey()+"&latlng=".concat(latitude).concat(",").concat(longitude));

        request = new HttpGetRequest(urlString.toString(), null, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean result, String response) {
                if(!result){
                    if(listener != null)
                        listener.onReverseGeocoderAsyncTaskFinished("N/A2");

                    return;
                }

                try {
                    JSONObject geoResult = new JSONObject(response);
                    String status = geoResult.getString("status");
                    // Only the literal status "OK" goes on to read results; any other status, such
                    // as ZERO_RESULTS, falls through to "N/A1".
                    if (status.compareTo("OK") == 0) {
                        //Get formatted address
                        JSONArray addresses = geoResult.getJSONArray("results");
                        if(addresses!=null && addresses.length() > 0) {
                            JSONObject jsaddress = addresses.getJSONObject(0);
                            // The first result is used; optString returns "N/A" when it has no
                            // formatted_address.
                            String address = jsaddress.optString("formatted_address", "N/A");

                            if(listener != null)
                                listener.onReverseGeocoderAsyncTaskFinished(address);
                            return;
                        }
                    }
                    if(listener != null)
                        listener.onReverseGeocoderAsyncTaskFinished("N/A1");

                } catch (Exception e) {
                    // Malformed JSON or a missing status or results key is reported the same way
                    // as a failed request.
                    if(listener != null)
                        listener.onReverseGeocoderAsyncTaskFinished("N/A2");
                }

            }

            @Override
            public void onProgressUpdated(int progress) {

            }
        });
        // Each call replaces the request field, so calling execute twice leaves the first request
        // beyond the reach of cancel.
        request.execute();

    }

    public ReverseGeocoderListener getListener() {
        return listener;
    }

    public void setListener(ReverseGeocoderListener listener) {
        this.listener = listener;
    }
}
