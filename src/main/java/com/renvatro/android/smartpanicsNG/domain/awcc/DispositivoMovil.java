package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.Gson;

/**
 * The device record of a pet or vehicle, /Rest/DispositivoMovil/{movilId}. It is read, given a
 * new photo and put back whole, so every field the server sends is declared here.
 */
public class DispositivoMovil {

    private String movilId;
    private String cuentaId;
    private String nombre;
    private String photo;

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * The whole record as JSON, the body of the PUT to the same URL.
     */
    public String getJson() {
        return new Gson().toJson(this);
    }
}
