/*
 * Lets the user choose which vehicles a filter includes. The caller passes the vehicles and a list
 * of MovilSeleccionado entries as JSON extras, and the adapter displays the MovilSeleccionado
 * list. The All and None buttons set the visibility flag on every entry at once. Accepting
 * serializes that same list, with any changes made to it, back under SELECTED_FILTERS with
 * RESULT_OK and closes the screen.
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
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.tvehicles.model.MovilSeleccionado;

import java.lang.reflect.Type;
import java.util.List;

public class FiltroMovilesCuentaActivity extends RenvaTroActivity {
    public static final String DEVICES = "DEVICES";
    public static final String SELECTED_FILTERS = "SELECTED_FILTERS";
    static final String TAG = FiltroMovilesCuentaActivity.class.getSimpleName();
    MovilCuentaAdapter adapter;
    RecyclerView listView;
    AppCompatButton filterButton, allButton, noneButton;

    List<Movil> list;
    List<MovilSeleccionado> selected;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtro_moviles_cuenta);
        Log.d(TAG, "onCreate");
        setBackgroundImage();

        // Gson needs the TypeTokens to rebuild typed lists. Here, list is used only for its size
        // in the All and None loops.
        Type type = new TypeToken<List<Movil>>(){}.getType();
        list = new Gson().fromJson(getIntent().getStringExtra(DEVICES), type);
        Type t = new TypeToken<List<MovilSeleccionado>>(){}.getType();
        selected = new Gson().fromJson(getIntent().getStringExtra(SELECTED_FILTERS), t);
        findAndInitViews();
    }


    @Override
    protected void findAndInitViews(){
        listView = findViewById(R.id.listMoviles);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setNestedScrollingEnabled(false);
        listView.setLayoutManager(layoutManager);

        // The adapter gets selected, not list, so the All, None and accept buttons all act on the
        // objects the adapter displays.
        adapter = new MovilCuentaAdapter(this, selected);
        listView.setAdapter(adapter);

        allButton = findViewById(R.id.buttonAll);
        noneButton = findViewById(R.id.buttonNone);
        filterButton = findViewById(R.id.buttonAccept);

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    Intent resultData = new Intent();
                    Gson converter = new Gson();
                    String json = converter.toJson(selected);
                    resultData.putExtra(SELECTED_FILTERS, json);
                    setResult(Activity.RESULT_OK, resultData);
                    finish();
                }
            }
        });

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loop runs to list.size() but indexes selected, so selected must hold at
                // least as many entries as list. notifyDataSetChanged then redraws every row with
                // its new flag.
                for(int i=0; i<list.size(); i++){
                    MovilSeleccionado m = selected.get(i);
                    m.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        });

        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same pass as All, but it marks each entry INVISIBLE instead of
                // VISIBLE.
                for(int i=0; i<list.size(); i++){
                    MovilSeleccionado m = selected.get(i);
                    m.setVisibility(View.INVISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
