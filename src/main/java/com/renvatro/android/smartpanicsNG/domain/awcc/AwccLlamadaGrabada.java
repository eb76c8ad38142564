package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.Date;

/**
 * A recorded call of the account: its alarm, description, date ("yyyy-MM-dd HH:mm:ss"), duration,
 * the RGB colour of its row and the URL of the audio file.
 */
public class AwccLlamadaGrabada {

    private String alarma;
    private String descripcion;
    private String fecha;
    private String duracion;
    private int backgroundColor;
    private String archivoURL;

    /**
     * Null when there is no date or it is not in the expected form.
     */
    public Date getFecha() {
        return Util.parseServerDate(fecha);
    }

    public String getAlarma() {
        return alarma;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getDuracion() {
        return duracion;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getArchivoURL() {
        return archivoURL;
    }
}
