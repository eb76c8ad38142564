/*
 * Lets the user pick vehicle states to filter by. The caller passes the state list and the
 * already-selected row indexes as JSON extras, and the adapter shows the list with those rows
 * preset. The accept button sends the adapter's selected indexes back as JSON under
 * SELECTED_FILTERS with RESULT_OK, then finishes.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.MovilFiltroEstado;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

import java.lang.reflect.Type;
import java.util.List;

public class FiltroEstadoMovilesCuentaActivity extends RenvaTroActivity {
    public static final String STATES = "STATES";
    public static final String SELECTED_FILTERS = "SELECTED_FILTERS";
    static final String TAG = FiltroEstadoMovilesCuentaActivity.class.getSimpleName();
    EstadoMovilCuentaAdapter adapter;
    RecyclerView listView;
    AppCompatButton filterButton;

    List<MovilFiltroEstado> list;
    List<Integer> selected;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtro_estado_moviles_cuenta);
        Log.d(TAG, "onCreate");
        setBackgroundImage();

        // The TypeToken keeps the generic element type, which Gson needs to build a
        // List<MovilFiltroEstado> rather than raw maps. Both extras must be present, because Gson
        // returns null for a null string and findAndInitViews reads both lists.
        Type type = new TypeToken<List<MovilFiltroEstado>>(){}.getType();
        list = new Gson().fromJson(getIntent().getStringExtra(STATES), type);
        Type t = new TypeToken<List<Integer>>(){}.getType();
        selected = new Gson().fromJson(getIntent().getStringExtra(SELECTED_FILTERS), t);
        // This runs after parsing because the adapter and the preselection loop use list and
        // selected.
        findAndInitViews();
    }


    @Override
    protected void findAndInitViews(){
        listView = findViewById(R.id.listMoviles);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setNestedScrollingEnabled(false);
        listView.setLayoutManager(layoutManager);
        adapter = new EstadoMovilCuentaAdapter(this, list);
        // Indexes are marked before setAdapter so the first layout already shows them. For
        // example, a SELECTED_FILTERS of [0,2] presets rows 0 and 2.
        for(Integer s : selected){
            adapter.setSelectedIndex(s,true);
        }
        listView.setAdapter(adapter);

        filterButton = findViewById(R.id.buttonAccept);

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    Intent resultData = new Intent();
                    Gson converter = new Gson();
                    String json = converter.toJson(adapter.getSelectedIndexes());
                    resultData.putExtra(FiltroEstadoMovilesCuentaActivity.SELECTED_FILTERS, json);
                    setResult(Activity.RESULT_OK, resultData);
                    finish();
                }
            }
        });
    }
}
