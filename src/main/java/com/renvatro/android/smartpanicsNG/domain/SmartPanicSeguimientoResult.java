package com.renvatro.android.smartpanicsNG.domain;

/**
 * Response of /rest/search/spcuentaseguimiento: {"rows":[...]}.
 */
public class SmartPanicSeguimientoResult extends RowsResult<SmartPanicSeguimiento> {
}
