package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.renvatro.android.smartpanicsNG.domain.Evento;
import com.renvatro.android.smartpanicsNG.domain.RowsResult;

/**
 * Response of /Rest/Search/ReporteHistorico, {"rows":[...],"total":n}; also the saved state of the
 * events screens.
 */
public class EventosResult extends RowsResult<Evento> {

    private long total;

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
