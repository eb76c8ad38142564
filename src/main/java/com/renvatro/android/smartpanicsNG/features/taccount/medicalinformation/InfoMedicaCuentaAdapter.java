/*
 * List adapter that fills one two-line row per medical record, with the protected person as the
 * title and the associate as the subtitle, reusing recycled rows.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.medicalinformation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccInfoMedica;

import java.util.List;

/**
 * One row per medical record of the account: the protected person and the associate.
 */
public class InfoMedicaCuentaAdapter extends ArrayAdapter<AwccInfoMedica> {

    public InfoMedicaCuentaAdapter(Context context, List<AwccInfoMedica> list) {
        super(context, R.layout.row_two_lines, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled. Both texts of a recycled row are
        // overwritten, so no earlier record's values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_two_lines, parent, false);
        }
        AwccInfoMedica info = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_title)).setText(info.getProtegido());
        ((TextView) convertView.findViewById(R.id.row_subtitle)).setText(info.getAsociado());
        return convertView;
    }
}
