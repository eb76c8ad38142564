/*
 * List adapter that fills one two-line row per panel zone, with the code as the title and the
 * description as the subtitle, reusing recycled rows.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.zones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccZona;

import java.util.List;

/**
 * One row per alarm-panel zone: its code and its description.
 */
public class ZonaCuentaAdapter extends ArrayAdapter<AwccZona> {

    public ZonaCuentaAdapter(Context context, List<AwccZona> list) {
        super(context, R.layout.row_two_lines, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_two_lines, parent, false);
        }
        // Both texts are set on every call, so a recycled row never keeps an earlier zone's
        // values.
        AwccZona zona = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_title)).setText(zona.getCodigo());
        ((TextView) convertView.findViewById(R.id.row_subtitle)).setText(zona.getDescripcion());
        return convertView;
    }
}
