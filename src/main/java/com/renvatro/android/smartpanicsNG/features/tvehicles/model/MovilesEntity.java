/*
 * Parsed vehicle search answer: a success flag and the vehicles in rows. The class itself never
 * sets either field, so they keep false and null unless filled by reflection.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.model;

import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;

import java.util.List;

/**
 * Answer of /Rest/search/vehicle: {"success":bool,"rows":[...]}.
 */
public class MovilesEntity {

    private boolean success;
    private List<Movil> rows;

    public boolean isSuccess() {
        return success;
    }

    public List<Movil> getRows() {
        return rows;
    }
}
