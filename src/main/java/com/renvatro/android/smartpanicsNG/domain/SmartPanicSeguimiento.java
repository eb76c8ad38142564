package com.renvatro.android.smartpanicsNG.domain;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tracked device of the group, a row of /rest/search/spcuentaseguimiento. Its last position
 * arrives as JSON text in Config, which parseConfig expands after the Gson parse.
 */
public class SmartPanicSeguimiento {

    @SerializedName("Imei")
    private String imei;
    @SerializedName("Nombre")
    private String nombre;
    @SerializedName("UsuiId")
    private int usuiId;
    @SerializedName("UsuiIdCuenta")
    private int usuiIdCuenta;
    @SerializedName("Config")
    private String config;

    private transient double latitud;
    private transient double longitud;
    private transient double accuracy;

    /**
     * Reads Latitud, Longitud and Accuracy from Config; missing values, or no Config at all,
     * leave 0.
     */
    public void parseConfig() {
        if (config == null || config.isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(config);
            latitud = json.optDouble("Latitud", 0);
            longitud = json.optDouble("Longitud", 0);
            accuracy = json.optDouble("Accuracy", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getImei() {
        return imei;
    }

    public String getNombre() {
        return nombre;
    }

    public int getUsuiId() {
        return usuiId;
    }

    public int getUsuiIdCuenta() {
        return usuiIdCuenta;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public Double getAccuracy() {
        return accuracy;
    }
}
