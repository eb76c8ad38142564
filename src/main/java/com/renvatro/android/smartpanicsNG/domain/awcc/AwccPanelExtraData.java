package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * A row of the panel catalog /Rest/t_paneles/: a panel or equipment code and its description.
 */
public class AwccPanelExtraData {

    private String codigo;
    private String descripcion;

    public String getCodigo() {
        return codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
