package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An account of the dealer, a row of /Rest/Search/CuentaByDealerAwcc, with its last alarm and
 * that alarm's date ("yyyy-MM-dd HH:mm:ss").
 */
public class InfoCuenta {

    private String id;
    private String nombre;
    private String linea;
    private String numeroCuenta;
    private String alarma;
    private String fechaAlarma;

    /**
     * Null when there is no date or it is not in the expected form.
     */
    public Date getFechaAlarmaDate() {
        try {
            return fechaAlarma == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(fechaAlarma);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getLinea() {
        return linea;
    }

    public String getNumeroCuenta() {
        return numeroCuenta;
    }

    public String getAlarma() {
        return alarma;
    }
}
