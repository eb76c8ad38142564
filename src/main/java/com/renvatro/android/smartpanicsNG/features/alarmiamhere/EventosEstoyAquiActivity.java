/*
 * Clears the "new" mark on the menu, then loads the events for this device's IMEI and shows one
 * text row per event. A tap on a row opens the detail for the event at that position. The eventos
 * list links the load callback and the click handler, and a pull-to-refresh repeats the same load.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail.IamHereDetailActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.model.Evento;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;
import com.renvatro.android.smartpanicsNG.utils.Util;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the "here I am" events sent to this device; a tapped one opens its detail. Opening the
 * list clears the "new" mark the push left on the menu entry.
 */
public class EventosEstoyAquiActivity extends RenvaTroActivity {

    private ListView list;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Replaced as a whole on each good load. The adapter's texts are built from it in the same
     * order, so adapter positions index it directly.
     */
    private List<Evento> eventos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventos_estoy_aqui);
        findAndInitViews();
        setBackgroundImage();
        // Cleared before the load, so the mark goes away even when the load fails.
        RenvaTroApplication.getAppContext().setHereNotificationUnread(false);
        getData();
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.act_event_estaqui_txt_title)).setText(getString(R.string.here_i_am).toUpperCase());
        swipeContainer = findViewById(R.id.swipeContainer);
        // A swipe just reruns getData, which shows and hides the spinner itself.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        list = findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EventosEstoyAquiActivity.this, IamHereDetailActivity.class);
                // The position indexes eventos because each row's text came from the event at the
                // same index.
                intent.putExtra(IamHereDetailActivity.EXTRA_EVENTO, eventos.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * The events come from the alarm handler's data query for this device's IMEI, as a list answer
     * {"rows":[…]}.
     */
    private void getData() {
        // Turned on here as well, so the first load also shows the spinner and not only a swipe.
        swipeContainer.setRefreshing(true);
        String url = NetworkUtilities.getBaseUrl()
                + AppParams.REST_EVENTS_WITH_DATA + RenvaTroApplication.getAppGlobalData().getImei()
                + Util.getTimeStampParam(false);
        new HttpGetRequest(url, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                // Once the screen is closing, the answer is dropped before any view is touched.
                if (isFinishing()) return;
                // Stopped on success, on failure and on a bad answer alike.
                swipeContainer.setRefreshing(false);
                try {
                    if (success) {
                        // Takes only the "rows" array and turns it back into text for Gson. A
                        // missing "rows" key or a body that is not JSON throws, and the exception
                        // path ends in the error toast.
                        String rows = new JSONObject(response).getJSONArray("rows").toString();
                        // The TypeToken keeps the List<Evento> element type, which Gson would
                        // otherwise lose to erasure.
                        eventos = new Gson().fromJson(rows, new TypeToken<List<Evento>>() {}.getType());
                        List<String> texts = new ArrayList<>();
                        for (Evento evento : eventos) {
                            texts.add(evento.getText());
                        }
                        list.setAdapter(new ArrayAdapter<>(EventosEstoyAquiActivity.this, android.R.layout.simple_list_item_1, texts));
                        // Skips the toast below, so only a failed request or an exception reaches
                        // it.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(EventosEstoyAquiActivity.this, R.string.connection_error_android, Toast.LENGTH_LONG).show();
            }

            // Progress is not shown for this small request.
            @Override
            public void onProgressUpdated(int percent) {
            }
        }, TokenType.HYBRID).execute();
    }
}
