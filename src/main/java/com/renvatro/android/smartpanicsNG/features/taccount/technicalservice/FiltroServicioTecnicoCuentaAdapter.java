/*
 * Adapts the technical-service filters to the shared check-list adapter by supplying only the
 * label text, which is each filter's name.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.technicalservice;

import android.content.Context;

import com.renvatro.android.smartpanicsNG.domain.awcc.ServicioTecnicoFiltro;
import com.renvatro.android.smartpanicsNG.features.common.CheckListAdapter;

import java.util.List;

/**
 * One checkable row per technical-service state.
 */
public class FiltroServicioTecnicoCuentaAdapter extends CheckListAdapter<ServicioTecnicoFiltro> {

    public FiltroServicioTecnicoCuentaAdapter(Context context, List<ServicioTecnicoFiltro> list) {
        super(context, list);
    }

    @Override
    protected String getName(ServicioTecnicoFiltro item) {
        // The label is the filter's name exactly as given, with no formatting.
        return item.getName();
    }
}
