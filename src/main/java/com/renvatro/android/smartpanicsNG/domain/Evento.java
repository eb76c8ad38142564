package com.renvatro.android.smartpanicsNG.domain;

import com.google.gson.annotations.SerializedName;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One account event of /Rest/Search/ReporteHistorico, or a day header row that the events list
 * inserts before each day. The date travels as "yyyy-MM-dd HH:mm:ss" text under the column the
 * report sorts by.
 */
public class Evento {

    @SerializedName("rec_tfechahora")
    private String fechaHora;
    private int webCliente;
    private String alarma;
    private String descripcion;
    private String latitud;
    private String longitud;
    private String imagen;
    private boolean header;

    /**
     * A day header row for the day of the given time.
     */
    public Evento(long time, boolean header) {
        this.fechaHora = new SimpleDateFormat(Util.SERVER_DATE_FORMAT, Locale.US).format(new Date(time));
        this.header = header;
    }

    /**
     * Null when the date is missing or not in the expected form.
     */
    public Date getFechaHora() {
        return Util.parseServerDate(fechaHora);
    }

    /**
     * The calendar day of the event, "yyyy-MM-dd", which groups the rows under their header.
     */
    public String getDay() {
        return fechaHora == null ? "" : fechaHora.substring(0, Math.min(10, fechaHora.length()));
    }

    public int getWebCliente() {
        return webCliente;
    }

    public String getAlarma() {
        return alarma;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getLatitud() {
        return latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    /** URL of the event's picture; null when it has none. */
    public String getImagen() {
        return imagen;
    }

    public boolean isHeader() {
        return header;
    }
}
