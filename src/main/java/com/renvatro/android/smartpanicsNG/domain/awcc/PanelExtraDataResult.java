package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.renvatro.android.smartpanicsNG.domain.RowsResult;

/**
 * Response of /Rest/t_paneles/: {"rows":[...]}.
 */
public class PanelExtraDataResult extends RowsResult<AwccPanelExtraData> {
}
