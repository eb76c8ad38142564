/*
 * Adapter over an account's technical-service orders that shows only the orders whose state code
 * matches an enabled filter. filter rebuilds the shown list from all rows and the current filters,
 * then refreshes the view. The count, items and rows all read that shown list, and getFilterNames
 * gives the enabled filter names for display.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.technicalservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.ServicioTecnico;
import com.renvatro.android.smartpanicsNG.domain.awcc.ServicioTecnicoFiltro;

import java.util.ArrayList;
import java.util.List;

/**
 * Technical-service orders of the account, showing only those whose state is enabled in the
 * filters. Each row shows the description, the state name and the last change date.
 */
public class ServicioTecnicoCuentaAdapter extends BaseAdapter {

    private final Context context;
    private final List<ServicioTecnico> rows;
    /**
     * Replaced on each filter call; a row is shown only if its state matches one of these filters
     * with enabled set to 1.
     */
    private List<ServicioTecnicoFiltro> filtros;
    private final List<ServicioTecnico> shown = new ArrayList<>();

    public ServicioTecnicoCuentaAdapter(Context context, List<ServicioTecnico> rows, List<ServicioTecnicoFiltro> filtros) {
        this.context = context;
        this.rows = rows;
        filter(filtros);
    }

    public void filter(List<ServicioTecnicoFiltro> filtros) {
        this.filtros = filtros;
        // The list is cleared first, so repeated calls never duplicate rows; the original rows
        // list is never changed.
        shown.clear();
        for (ServicioTecnico row : rows) {
            if (getFiltro(row.getEstado()) != null) {
                shown.add(row);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The names of the enabled filters, comma separated.
     */
    public String getFilterNames() {
        StringBuilder names = new StringBuilder();
        for (ServicioTecnicoFiltro filtro : filtros) {
            if (filtro.getEnabled() == 1) {
                // A separator goes before every name except the first: enabled A and B give "A,
                // B", and none enabled gives an empty string.
                names.append(names.length() > 0 ? ", " : "").append(filtro.getName());
            }
        }
        return names.toString();
    }

    // The enabled filter of a state code, or null.
    private ServicioTecnicoFiltro getFiltro(String estado) {
        for (ServicioTecnicoFiltro filtro : filtros) {
            // Only enabled filters match, so a state with a disabled filter, or no filter at all,
            // hides its rows.
            if (filtro.getEnabled() == 1 && filtro.getCode().equals(estado)) {
                return filtro;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public ServicioTecnico getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_two_lines, parent, false);
        }
        // Every row in shown passed the enabled-filter test in filter, so getFiltro finds its
        // filter here. The subtitle is the state name, a dash, then the modification date.
        ServicioTecnico row = shown.get(position);
        ((TextView) convertView.findViewById(R.id.row_title)).setText(row.getDescripcion());
        ((TextView) convertView.findViewById(R.id.row_subtitle)).setText(
                getFiltro(row.getEstado()).getName() + " - " + row.getFechaModificacion());
        return convertView;
    }
}
