package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

/**
 * Response of /Rest/t_medicos/: {"rows":[...]}.
 */
public class MedicosResult {

    private List<AwccMedico> rows;

    public List<AwccMedico> getRows() {
        return rows;
    }
}
