package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.Date;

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
        return Util.parseServerDate(fechaAlarma);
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
