/*
 * Loads the account's mobiles through GroupUseCase into moviles and derives the listed vehicles
 * from two filters. One filter is a per-vehicle selection that matches moviles by index; the other
 * is a set of selected state indexes. getData replaces moviles and resets the selection so that
 * every vehicle is visible. The filter buttons send the current data as JSON to the filter
 * activities, and their results replace selected or selectedStates. Every change ends in
 * showMoviles, which rebuilds shown and the adapter, so the position of a tapped row is an index
 * into shown.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.domain.awcc.MovilFiltroEstado;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GroupUseCase;
import com.renvatro.android.smartpanicsNG.features.tvehicles.FiltroEstadoMovilesCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.tvehicles.FiltroMovilesCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.tvehicles.detail.VehicleDetailActivity;
import com.renvatro.android.smartpanicsNG.features.tvehicles.model.MovilSeleccionado;
import com.renvatro.android.smartpanicsNG.features.tvehicles.model.MovilesEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * The "my vehicles" module: lists the vehicles (every mobile that is not a pet), filtered by the
 * vehicles chosen in FiltroMovilesCuentaActivity and the states chosen in
 * FiltroEstadoMovilesCuentaActivity; a tapped vehicle opens its detail.
 */
public class MovilesFragment extends Fragment {

    /**
     * Request codes that tell onActivityResult which filter screen returned.
     */
    private static final int FILTER_VEHICLES_REQUEST = 1;
    private static final int FILTER_STATES_REQUEST = 2;

    private TextView textFilter;
    private ListView listMoviles;
    private SwipeRefreshLayout swipeContainer;
    private GroupUseCase groupUseCase;

    /**
     * The full server list; selected must hold one entry per element at the same index, because
     * showMoviles reads selected.get(i).
     */
    private List<Movil> moviles = new ArrayList<>();
    /**
     * The subset of moviles currently listed, in list order; taps index into it.
     */
    private List<Movil> shown = new ArrayList<>();
    private List<MovilSeleccionado> selected = new ArrayList<>();
    private List<MovilFiltroEstado> states = new ArrayList<>();
    /**
     * Indexes into states (0 moving, 1 stopped) that pass the state filter.
     */
    private List<Integer> selectedStates = new ArrayList<>();

    public MovilesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created in onCreateView and disposed in onDestroyView, so its lifetime matches the
        // view's.
        groupUseCase = new GroupUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        return inflater.inflate(R.layout.fragment_moviles, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(getString(R.string.my_vehicles).toUpperCase());

        // The states a vehicle is filtered by: moving (speed above 0) or stopped.
        states.add(new MovilFiltroEstado(getString(R.string.vehicle_moving), "1"));
        states.add(new MovilFiltroEstado(getString(R.string.vehicle_stopped), "0"));
        // Both states start selected, so no vehicle is hidden by state until the user filters.
        selectedStates.add(0);
        selectedStates.add(1);

        // 2 shows the module disabled, as the home tab is.
        boolean enabled = RenvaTroApplication.getAppConfigData().getFuncMisMoviles() != 2;
        view.findViewById(R.id.fra_mov_lay_moduledisabled).setVisibility(enabled ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.fra_mov_lay_main).setVisibility(enabled ? View.VISIBLE : View.GONE);

        textFilter = view.findViewById(R.id.frag_ubi_txt_filter);
        listMoviles = view.findViewById(R.id.listMoviles);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(R.color.darkGrayRenvaTro, R.color.grayRenvaTro, R.color.darkGrayRenvaTro, R.color.black);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh reloads from the server, which also resets the vehicle
                // selection to every vehicle.
                getData();
            }
        });

        listMoviles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), VehicleDetailActivity.class);
                // Movil is also Parcelable; the detail screen reads it as Serializable.
                intent.putExtra(VehicleDetailActivity.EXTRA_MOVIL, (Serializable) shown.get(position));
                startActivity(intent);
            }
        });

        view.findViewById(R.id.btn_filter_vehicles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FiltroMovilesCuentaActivity.class);
                // The filter screen gets the full list and the current selection as JSON and
                // returns the edited selection under SELECTED_FILTERS.
                intent.putExtra(FiltroMovilesCuentaActivity.DEVICES, new Gson().toJson(moviles));
                intent.putExtra(FiltroMovilesCuentaActivity.SELECTED_FILTERS, new Gson().toJson(selected));
                startActivityForResult(intent, FILTER_VEHICLES_REQUEST);
            }
        });
        view.findViewById(R.id.btn_filter_states).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FiltroEstadoMovilesCuentaActivity.class);
                intent.putExtra(FiltroEstadoMovilesCuentaActivity.STATES, new Gson().toJson(states));
                intent.putExtra(FiltroEstadoMovilesCuentaActivity.SELECTED_FILTERS, new Gson().toJson(selectedStates));
                startActivityForResult(intent, FILTER_STATES_REQUEST);
            }
        });

        // A disabled module never loads, so the lists stay empty and the filter screens get empty
        // JSON lists.
        if (enabled) getData();
    }

    private void getData() {
        // The spinner is turned off in both onNext and onError.
        swipeContainer.setRefreshing(true);
        HashMap<String, String> filters = new HashMap<>();
        // Every mobile except type 3, which are the group's pets.
        filters.put("tip_nTipo:NOT", "3");
        groupUseCase.setFilters(filters);
        groupUseCase.execute(new DisposableObserver<MovilesEntity>() {
            @Override
            public void onNext(MovilesEntity response) {
                swipeContainer.setRefreshing(false);
                // A null rows field becomes an empty list, so showMoviles lists nothing and shows
                // 0/0.
                moviles = response.getRows() != null ? response.getRows() : new ArrayList<Movil>();
                // A fresh list starts with every vehicle selected.
                selected = new ArrayList<>();
                for (Movil movil : moviles) {
                    // VISIBLE marks a vehicle as selected; showMoviles lists only the entries with
                    // this value.
                    selected.add(new MovilSeleccionado(movil.getMovilId(), movil.getNombre(), View.VISIBLE));
                }
                showMoviles();
            }

            @Override
            public void onError(Throwable e) {
                swipeContainer.setRefreshing(false);
                // getActivity is null once the fragment is detached, and the toast needs a
                // context.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void showMoviles() {
        shown = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < moviles.size(); i++) {
            Movil movil = moviles.get(i);
            // The state is an index into states: 0 when moving, 1 otherwise; a speed of "12.5"
            // gives 0, while "0" or text that is not a number gives 1.
            int state = isMoving(movil) ? 0 : 1;
            // A vehicle is listed only when both filters pass: its selection is VISIBLE and its
            // state index is among the selected ones.
            if (selected.get(i).getVisibility() == View.VISIBLE && selectedStates.contains(state)) {
                shown.add(movil);
                labels.add(movil.getNombre() + " - " + movil.getPatente());
            }
        }
        // Shown count over total; 3 of 5 vehicles passing gives a label ending in ": 3/5".
        textFilter.setText(getString(R.string.filters) + ": " + shown.size() + "/" + moviles.size());
        listMoviles.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
    }

    private boolean isMoving(Movil movil) {
        try {
            // The speed arrives as a string; null or non-numeric values throw, are caught, and
            // count as stopped.
            return Double.parseDouble(movil.getVelocidad()) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter screen keeps the current filters and skips the redraw.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == FILTER_VEHICLES_REQUEST) {
            // The whole selection is replaced by the returned JSON; its order must follow moviles
            // for the index pairing in showMoviles.
            selected = new Gson().fromJson(data.getStringExtra(FiltroMovilesCuentaActivity.SELECTED_FILTERS),
                    new TypeToken<List<MovilSeleccionado>>() {}.getType());
        } else if (requestCode == FILTER_STATES_REQUEST) {
            selectedStates = new Gson().fromJson(data.getStringExtra(FiltroEstadoMovilesCuentaActivity.SELECTED_FILTERS),
                    new TypeToken<List<Integer>>() {}.getType());
        }
        // Redraws from the moviles already held, without a new request.
        showMoviles();
    }

    @Override
    public void onDestroyView() {
        // Disposed with the view and before super, which releases the subscription that updates
        // these views.
        groupUseCase.dispose();
        super.onDestroyView();
    }
}
