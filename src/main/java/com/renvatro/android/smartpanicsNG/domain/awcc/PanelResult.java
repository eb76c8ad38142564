package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

/**
 * Response of /Rest/panel/: {"rows":[...]}.
 */
public class PanelResult {

    private List<Panel> rows;

    public List<Panel> getRows() {
        return rows;
    }
}
