/*
 * Lists the positions one phone reported, fetched from the position search service for the IMEI
 * passed to newInstance. onCreateView first asks for only the newest position. The filter button
 * opens FiltroUbicacionActivity, and its result runs load again with a name, a row limit and an
 * optional date range. Each load cancels the request still running, so only the newest answer
 * fills the list. The list is cut to the limit and the range on the phone, after the whole answer
 * arrives.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup.location;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;
import com.renvatro.android.smartpanicsNG.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Location page of a group member: the positions its phone reported, chosen with
 * FiltroUbicacionActivity (how many, or between two dates), newest first.
 */
public class UbicacionesFragment extends Fragment {

    /**
     * Argument key for the IMEI that load puts into the server filter.
     */
    private static final String IMEI = "IMEI";
    private static final int FILTER_REQUEST = 1;

    private TextView filterName;
    private ListView list;
    private HttpGetRequest request;

    public static UbicacionesFragment newInstance(String imei) {
        UbicacionesFragment fragment = new UbicacionesFragment();
        Bundle args = new Bundle();
        args.putString(IMEI, imei);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ubicaciones, container, false);
        filterName = view.findViewById(R.id.filter_name);
        list = view.findViewById(R.id.list_ubicaciones);
        // An adapter with no rows (a failed parse, or no position in range) shows
        // label_no_locations in place of the list.
        list.setEmptyView(view.findViewById(R.id.label_no_locations));
        view.findViewById(R.id.btn_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), FiltroUbicacionActivity.class), FILTER_REQUEST);
            }
        });
        // Default view: limit 1 and no dates, so only the newest position is shown.
        load(getString(R.string.last_location_android), 1, -1, -1);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter screen leaves the current list as it is; missing extras fall back to
        // the same defaults as the first load.
        if (requestCode == FILTER_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            load(data.getStringExtra(FiltroUbicacionActivity.FILTER_NAME),
                    data.getIntExtra(FiltroUbicacionActivity.FILTER_LIMIT, 1),
                    data.getLongExtra(FiltroUbicacionActivity.FILTER_DATE_FROM, -1),
                    data.getLongExtra(FiltroUbicacionActivity.FILTER_DATE_TO, -1));
        }
    }

    private void load(String name, final int limit, final long dateFrom, final long dateTo) {
        filterName.setText(name);
        // The server filters by IMEI and sorts newest first, so the limit below keeps the newest
        // matching positions.
        String url = NetworkUtilities.getBaseUrl()
                + AppParams.REST_BUSCAR_POSICION + "?filter="
                + Uri.encode("[{\"property\":\"imei\",\"value\":\"" + getArguments().getString(IMEI) + "\"}]")
                + "&sort=" + Uri.encode("[{\"property\":\"gmtDate\",\"direction\":\"DESC\"}]")
                + Util.getTimeStampParam(false);
        // Cancelling the running request keeps a slower, older answer from replacing the list of a
        // newer filter.
        if (request != null) request.cancel();
        request = new HttpGetRequest(url, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                // A failed request, or a fragment no longer attached, leaves the list unchanged.
                if (!success || getActivity() == null) return;
                List<String> rows = new ArrayList<>();
                try {
                    SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                    SimpleDateFormat local = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
                    JSONArray items = new JSONObject(response).getJSONArray("rows");
                    // The limit counts only rows that pass the date check, so a limit of 0 or less
                    // shows nothing.
                    for (int i = 0; i < items.length() && rows.size() < limit; i++) {
                        JSONObject p = items.getJSONObject(i);
                        Date date = gmt.parse(p.getString("gmtDate"));
                        // The range applies only when dateFrom was set, and both ends count as
                        // inside; with 1000 to 2000, a position at 1500 is kept and one at 2500
                        // skipped.
                        if (dateFrom != -1 && (date.getTime() < dateFrom || date.getTime() > dateTo)) continue;
                        rows.add(local.format(date) + "   " + p.getString("latitude") + ", " + p.getString("longitude"));
                    }
                } catch (Exception e) {
                    // A bad row or date ends the loop, but the rows built before it are still
                    // shown.
                    e.printStackTrace();
                }
                list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void onProgressUpdated(int percent) {
            }
        }, TokenType.HYBRID);
        request.execute();
    }

    @Override
    public void onDestroyView() {
        // Stops a pending answer from setting an adapter after this view is gone.
        if (request != null) request.cancel();
        super.onDestroyView();
    }
}
