package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

/**
 * Response of /Rest/search/ServTec: {"rows":[...]}.
 */
public class ServicioTecnicoResult {

    private List<ServicioTecnico> rows;

    public List<ServicioTecnico> getRows() {
        return rows;
    }

    public void setRows(List<ServicioTecnico> rows) {
        this.rows = rows;
    }
}
