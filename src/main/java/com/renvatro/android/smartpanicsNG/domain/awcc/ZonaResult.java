package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

/**
 * Response of /Rest/Zona/: {"rows":[...]}.
 */
public class ZonaResult {

    private List<AwccZona> rows;

    public List<AwccZona> getRows() {
        return rows;
    }
}
