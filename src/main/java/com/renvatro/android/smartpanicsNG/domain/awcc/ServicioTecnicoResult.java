package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.renvatro.android.smartpanicsNG.domain.RowsResult;

/**
 * Response of /Rest/search/ServTec: {"rows":[...]}.
 */
public class ServicioTecnicoResult extends RowsResult<ServicioTecnico> {
}
