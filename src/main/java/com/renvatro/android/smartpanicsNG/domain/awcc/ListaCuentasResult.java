package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.renvatro.android.smartpanicsNG.domain.RowsResult;

/**
 * Response of /Rest/Search/CuentaByDealerAwcc: {"rows":[...]}.
 */
public class ListaCuentasResult extends RowsResult<InfoCuenta> {
}
