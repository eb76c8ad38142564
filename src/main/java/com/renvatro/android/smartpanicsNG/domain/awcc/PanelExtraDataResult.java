package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

/**
 * Response of /Rest/t_paneles/: {"rows":[...]}.
 */
public class PanelExtraDataResult {

    private List<AwccPanelExtraData> rows;

    public List<AwccPanelExtraData> getRows() {
        return rows;
    }
}
