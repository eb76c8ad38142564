/*
 * Turns each InfoCuenta into a two-line row, inflating row_two_lines only when no recycled view is
 * given and setting the title and subtitle on every call.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.InfoCuenta;

import java.util.List;

/**
 * One row per monitored account: its name, then its line and account number.
 */
public class AccountsFragmentAdapter extends ArrayAdapter<InfoCuenta> {

    public AccountsFragmentAdapter(Context context, List<InfoCuenta> list) {
        super(context, R.layout.row_two_lines, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old text until overwritten, so both fields are set on every
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_two_lines, parent, false);
        }
        // The subtitle below joins line and account number as "line - number", so "2" and "1045"
        // give "2 - 1045".
        InfoCuenta cuenta = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_title)).setText(cuenta.getNombre());
        ((TextView) convertView.findViewById(R.id.row_subtitle)).setText(cuenta.getLinea() + " - " + cuenta.getNumeroCuenta());
        return convertView;
    }
}
