package com.renvatro.android.smartpanicsNG.domain;

import java.util.List;

/**
 * Response of /rest/search/spcuentaseguimiento: {"rows":[...]}.
 */
public class SmartPanicSeguimientoResult {

    private List<SmartPanicSeguimiento> rows;

    public List<SmartPanicSeguimiento> getRows() {
        return rows;
    }
}
