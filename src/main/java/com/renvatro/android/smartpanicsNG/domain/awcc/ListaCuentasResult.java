package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

/**
 * Response of /Rest/Search/CuentaByDealerAwcc: {"rows":[...]}.
 */
public class ListaCuentasResult {

    private List<InfoCuenta> rows;

    public List<InfoCuenta> getRows() {
        return rows;
    }
}
