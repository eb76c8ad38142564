package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * A state the vehicles list can be filtered by: its shown name and its state code.
 */
public class MovilFiltroEstado {

    private String name;
    private String code;

    public MovilFiltroEstado(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
