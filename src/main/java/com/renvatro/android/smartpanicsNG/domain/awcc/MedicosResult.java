package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.renvatro.android.smartpanicsNG.domain.RowsResult;

/**
 * Response of /Rest/t_medicos/: {"rows":[...]}.
 */
public class MedicosResult extends RowsResult<AwccMedico> {
}
