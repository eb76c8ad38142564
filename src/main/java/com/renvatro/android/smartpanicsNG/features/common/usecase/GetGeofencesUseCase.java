/*
 * Fetches the coverage rows through CallUseCase and replaces the geofence points stored in the
 * app's global data; listeners get service id 3.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the dealer's coverage polygon, which the alarm and tracking code checks positions against.
 */
public class GetGeofencesUseCase extends CallUseCase<JsonObject> {

    public void getGeofences(NetworkResponseListener listener) {
        enqueue(ServiceGenerator.getRestService().getGeofences(), 3, listener);
    }

    @Override
    protected void onBody(JsonObject body) {
        List<GeoPoint> coords = new ArrayList<>();
        // A missing rows array or a row without latitud or longitud throws here, which CallUseCase
        // reports as an error; the stored points are only replaced after every row is read, so a
        // failed parse keeps the old ones.
        for (JsonElement row : body.getAsJsonArray("rows")) {
            JsonObject point = row.getAsJsonObject();
            coords.add(new GeoPoint(point.get("latitud").getAsDouble(), point.get("longitud").getAsDouble()));
        }
        RenvaTroApplication.getAppGlobalData().getGeocercaDealer().setGeocercaCoords(coords);
    }
}
