package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.renvatro.android.smartpanicsNG.domain.RowsResult;

/**
 * Response of /Rest/panel/: {"rows":[...]}.
 */
public class PanelResult extends RowsResult<Panel> {
}
