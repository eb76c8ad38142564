package com.renvatro.android.smartpanicsNG.features.tvehicles.model;

/**
 * Whether one vehicle is shown on the vehicles map: View.VISIBLE when selected, View.INVISIBLE
 * when not.
 */
public class MovilSeleccionado {

    private String movilId;
    private String nombre;
    private int visibility;

    public MovilSeleccionado(String movilId, String nombre, int visibility) {
        this.movilId = movilId;
        this.nombre = nombre;
        this.visibility = visibility;
    }

    public String getMovilId() {
        return movilId;
    }

    public String getNombre() {
        return nombre;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
