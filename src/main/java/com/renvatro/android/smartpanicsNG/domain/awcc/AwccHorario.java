package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * An opening schedule: from the opening day and hour to the closing day and hour. Days run 1..7
 * starting on Sunday; hours are "HH:mm".
 */
public class AwccHorario {

    private int diaApertura;
    private String horaApertura;
    private int diaCierre;
    private String horaCierre;

    public int getDiaApertura() {
        return diaApertura;
    }

    public String getHoraApertura() {
        return horaApertura;
    }

    public int getDiaCierre() {
        return diaCierre;
    }

    public String getHoraCierre() {
        return horaCierre;
    }
}
