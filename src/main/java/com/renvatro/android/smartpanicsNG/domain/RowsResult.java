package com.renvatro.android.smartpanicsNG.domain;

import java.util.List;

/**
 * A server list response, {"rows":[...]}. Each response class extends it with its row type, from
 * which Gson reads the type of the rows.
 */
public class RowsResult<T> {

    private List<T> rows;

    public List<T> getRows() {
        return rows;
    }

    public void setRows(List<T> rows) {
        this.rows = rows;
    }
}
