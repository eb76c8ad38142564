package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * The account record of /rest/cuenta/{id}; only its observations are shown.
 */
public class DetalleCuenta {

    private String observacion;

    public String getObservacion() {
        return observacion;
    }
}
