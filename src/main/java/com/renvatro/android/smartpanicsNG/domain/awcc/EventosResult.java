package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.renvatro.android.smartpanicsNG.domain.Evento;

import java.util.List;

/**
 * Response of /Rest/Search/ReporteHistorico, {"rows":[...],"total":n}; also the saved state of the
 * events screens.
 */
public class EventosResult {

    private List<Evento> rows;
    private long total;

    public List<Evento> getRows() {
        return rows;
    }

    public void setRows(List<Evento> rows) {
        this.rows = rows;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
