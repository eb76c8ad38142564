package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.renvatro.android.smartpanicsNG.domain.RowsResult;

/**
 * Response of /Rest/Zona/: {"rows":[...]}.
 */
public class ZonaResult extends RowsResult<AwccZona> {
}
