package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

/**
 * A zone of the account's alarm panel, a row of /Rest/Zona/, keyed by the columns that request
 * filters on.
 */
public class AwccZona {

    @SerializedName("zon_ccodigo")
    private String codigo;
    @SerializedName("zon_cdescripcion")
    private String descripcion;

    public String getCodigo() {
        return codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
