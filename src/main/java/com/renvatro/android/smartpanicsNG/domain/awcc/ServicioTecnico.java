package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

/**
 * A technical-service order of the account, a row of /Rest/search/ServTec, keyed by its stc_
 * columns. estado is the state code "1".."6" that ServicioTecnicoFiltro selects on.
 */
public class ServicioTecnico {

    @SerializedName("stc_cestado")
    private String estado;
    @SerializedName("stc_cdescripcion")
    private String descripcion;
    @SerializedName("stc_dfecha_modificacion")
    private String fechaModificacion;

    public String getEstado() {
        return estado;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getFechaModificacion() {
        return fechaModificacion;
    }
}
