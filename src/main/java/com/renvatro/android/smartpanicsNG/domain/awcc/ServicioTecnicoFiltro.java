package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * A technical-service state the list can be filtered by: its shown name, its state code ("1".."6")
 * and whether it is selected (1) or not (0).
 */
public class ServicioTecnicoFiltro {

    private String name;
    private String code;
    private int enabled;

    public ServicioTecnicoFiltro(String name, String code, int enabled) {
        this.name = name;
        this.code = code;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }
}
