/*
 * Gives CheckListAdapter the label for each vehicle-state row, which is the state's name;
 * everything else in the list comes from CheckListAdapter unchanged.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles;

import android.content.Context;

import com.renvatro.android.smartpanicsNG.domain.awcc.MovilFiltroEstado;
import com.renvatro.android.smartpanicsNG.features.common.CheckListAdapter;

import java.util.List;

/**
 * One checkable row per vehicle state.
 */
public class EstadoMovilCuentaAdapter extends CheckListAdapter<MovilFiltroEstado> {

    public EstadoMovilCuentaAdapter(Context context, List<MovilFiltroEstado> list) {
        super(context, list);
    }

    @Override
    protected String getName(MovilFiltroEstado item) {
        return item.getName();
    }
}
