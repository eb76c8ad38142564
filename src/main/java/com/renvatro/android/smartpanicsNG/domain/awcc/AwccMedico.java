package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * A row of /Rest/t_medicos/: tipo 0 is a doctor, above 0 a health insurer (obra social).
 */
public class AwccMedico {

    private int tipo;
    private String codigo;
    private String nombre;

    public int getTipo() {
        return tipo;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getNombre() {
        return nombre;
    }
}
