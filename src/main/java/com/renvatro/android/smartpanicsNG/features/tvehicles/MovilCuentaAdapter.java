package com.renvatro.android.smartpanicsNG.features.tvehicles;

import android.content.Context;
import android.view.View;

import com.renvatro.android.smartpanicsNG.features.common.CheckListAdapter;
import com.renvatro.android.smartpanicsNG.features.tvehicles.model.MovilSeleccionado;

import java.util.List;

/**
 * One checkable row per vehicle; a tap flips the vehicle between VISIBLE (shown) and INVISIBLE on
 * the screen's own objects.
 */
public class MovilCuentaAdapter extends CheckListAdapter<MovilSeleccionado> {

    public MovilCuentaAdapter(Context context, List<MovilSeleccionado> list) {
        super(context, list);
    }

    @Override
    protected String getName(MovilSeleccionado item) {
        return item.getNombre();
    }

    @Override
    protected boolean isChecked(int index) {
        return list.get(index).getVisibility() == View.VISIBLE;
    }

    @Override
    protected void toggle(int index) {
        MovilSeleccionado m = list.get(index);
        m.setVisibility(m.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }
}
