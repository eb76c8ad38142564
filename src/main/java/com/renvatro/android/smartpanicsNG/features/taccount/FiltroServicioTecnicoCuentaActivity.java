/*
 * Lets the user choose which technical service filter states are active and hands the choice back
 * to the calling screen. The STATES extra holds a JSON list of ServicioTecnicoFiltro that Gson
 * parses into list. findAndInitViews preselects, in the adapter, each row whose enabled flag is 1.
 * The accept button rewrites every flag from the adapter's selection and returns the whole list as
 * JSON under SELECTED_FILTERS with RESULT_OK.
 */
package com.renvatro.android.smartpanicsNG.features.taccount;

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
import com.renvatro.android.smartpanicsNG.domain.awcc.ServicioTecnicoFiltro;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.technicalservice.FiltroServicioTecnicoCuentaAdapter;

import java.lang.reflect.Type;
import java.util.List;

public class FiltroServicioTecnicoCuentaActivity extends  RenvaTroActivity {

    static final String TAG = FiltroServicioTecnicoCuentaActivity.class.getSimpleName();

    public static final String STATES = "STATES";
    public static final String SELECTED_FILTERS = "SELECTED_FILTERS";

    FiltroServicioTecnicoCuentaAdapter adapter;

    List<ServicioTecnicoFiltro> list;
    List<Integer> selected;

    AppCompatButton filterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filtro_awcc_servicio_tecnico);

        Log.d(TAG, "onCreate");

        setBackgroundImage();

        //Procesamos Json
        Type listType = new TypeToken<List<ServicioTecnicoFiltro>>() {}.getType();
        // The STATES extra must hold a parsable list: findAndInitViews reads list.size() without a
        // null check.
        list = new Gson().fromJson(getIntent().getStringExtra(STATES), listType);

        findAndInitViews();
    }

    RecyclerView listView;

    @Override
    protected void findAndInitViews() {
        listView = findViewById(R.id.listFilters);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setNestedScrollingEnabled(false);
        listView.setLayoutManager(layoutManager);

        adapter = new FiltroServicioTecnicoCuentaAdapter(this, list);
        // Every index gets an explicit selected state, so the adapter starts in step with the
        // incoming flags, whether they are 1 or not.
        for(int i = 0; i<list.size(); i++) {
            if (list.get(i).getEnabled()==1) {
                adapter.setSelectedIndex(i, true);
            } else {
                adapter.setSelectedIndex(i, false);
            }
        }
        listView.setAdapter(adapter);

        filterButton = findViewById(R.id.buttonAccept);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // All flags are cleared first, so any row left unselected ends as 0, and only
                    // the indexes the adapter reports are set back to 1. For example, with three
                    // rows and a selection of {2}, the returned flags are 0, 0, 1.
                    for(int i = 0; i < list.size(); i++){
                        list.get(i).setEnabled(0);
                    }
                    for(int index : adapter.getSelectedIndexes()){
                        list.get(index).setEnabled(1);
                    }
                    Intent intent = new Intent();
                    // The caller receives the full list with updated flags, not just the selected
                    // entries.
                    intent.putExtra(SELECTED_FILTERS, new Gson().toJson(list));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
