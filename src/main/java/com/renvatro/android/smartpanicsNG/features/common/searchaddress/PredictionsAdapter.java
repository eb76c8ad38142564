/*
 * Adapts a list of Places autocomplete suggestions for a list or dropdown view, filling only the
 * title line of the two-line row layout from each suggestion's description.
 */
package com.renvatro.android.smartpanicsNG.features.common.searchaddress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.Predictions;

import java.util.List;

/**
 * One row per address suggestion, showing its description.
 */
public class PredictionsAdapter extends ArrayAdapter<Predictions> {

    public PredictionsAdapter(Context context, List<Predictions> list) {
        super(context, R.layout.row_two_lines, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_two_lines, parent, false);
            // The subtitle is hidden only when a row is inflated; recycled rows come from this
            // adapter, so their subtitle stays hidden and only the title is rewritten for each
            // position.
            convertView.findViewById(R.id.row_subtitle).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.row_title)).setText(getItem(position).getDescription());
        return convertView;
    }
}
