/*
 * Loads one account's technical-service records from the server and shows them in a list filtered
 * by state. onViewCreated builds the six state filters and wires up retry, swipe-to-refresh and
 * the filter bar. It then either calls getData or re-parses a response body saved before
 * recreation. On success getData stores the raw body in restResponse and hands it to
 * parseResponse, which turns it into servicioTecnicoResult and sets a ServicioTecnicoCuentaAdapter
 * built with the current listaFiltros. The filter bar opens FiltroServicioTecnicoCuentaActivity.
 * onActivityResult replaces listaFiltros with the user's choice and applies it through
 * filterResult.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.technicalservice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.ServicioTecnicoFiltro;
import com.renvatro.android.smartpanicsNG.domain.awcc.ServicioTecnicoResult;
import com.renvatro.android.smartpanicsNG.features.taccount.FiltroServicioTecnicoCuentaActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ServicioTecnicoCuentaFragment extends Fragment {

    /**
     * Bundle key under which the raw response body survives recreation.
     */
    private static final String REST_RESPONSE = "REST_RESPONSE";
    private static final String TAG = ServicioTecnicoCuentaFragment.class.getSimpleName();
    public static String ID_CUENTA = "ID_CUENTA";
    String id_cuenta;
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;
    private ListView list;
    private RelativeLayout loading;
    /**
     * Holds the raw body of the last successful request. An empty string means nothing has loaded
     * yet, which makes onViewCreated fetch.
     */
    private String restResponse = "";
    private SwipeRefreshLayout swipeContainer;
    private View filterLayout;

    TextView filterText;

    /**
     * Stays null until a parse succeeds. reloadList and filterResult both check for that case.
     */
    private ServicioTecnicoResult servicioTecnicoResult;
    /**
     * Request code that onActivityResult matches to recognise the filter screen's answer.
     */
    private final int STATE_FILTER_REQUEST = 2001;
    /**
     * Replaced as a whole by the filter screen's result, never edited item by item.
     */
    private List<ServicioTecnicoFiltro> listaFiltros;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        return inflater.inflate(R.layout.servicio_tecnico_cuenta, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ID_CUENTA)) {
            id_cuenta = getArguments().getString(ID_CUENTA);
        }

        this.listaFiltros = new ArrayList<>();
        // Each filter has a label, a state code from "1" to "6" and a third int. That int is 1 for
        // pending, assigned, in execution and on my way, and 0 for finished and cancelled.
        this.listaFiltros.add(new ServicioTecnicoFiltro(getString(R.string.pending), "1",1));
        this.listaFiltros.add(new ServicioTecnicoFiltro(getString(R.string.assigned), "2",1));
        this.listaFiltros.add(new ServicioTecnicoFiltro(getString(R.string.in_execution), "3",1));
        this.listaFiltros.add(new ServicioTecnicoFiltro(getString(R.string.finished), "4",0));
        this.listaFiltros.add(new ServicioTecnicoFiltro(getString(R.string.cancelled), "5",0));
        this.listaFiltros.add(new ServicioTecnicoFiltro(getString(R.string.on_my_way_android), "6",1));

        filterText = view.findViewById(R.id.frag_ubi_txt_filter);
        // Sets the starting label text. After the user filters, filterResult rebuilds it from the
        // adapter's getFilterNames.
        filterText.setText(String.format(Locale.US, "%s: %s, %s, %s", getString(R.string.filters), getString(R.string.pending), getString(R.string.assigned), getString(R.string.in_execution)));

        swipeContainer = view.findViewById(R.id.swipeContainer);

        reintentarLayout = view.findViewById(R.id.layoutReintentar);
        reintentarButton = view.findViewById(R.id.buttonReintentar);
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        list = view.findViewById(R.id.listContactos);
        list.setDividerHeight(0);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        loading = view.findViewById(R.id.loading);
        // The swipe indicator, not this layout, shows that a request is running.
        loading.setVisibility(View.GONE);


        // Restores the raw body so the view can be rebuilt without a network call.
        if (savedInstanceState != null && savedInstanceState.containsKey(REST_RESPONSE)) {
            restResponse = savedInstanceState.getString(REST_RESPONSE);
        }

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();
            }
        });

        swipeContainer.setColorSchemeResources(R.color.darkGrayRenvaTro,
                R.color.grayRenvaTro,
                R.color.darkGrayRenvaTro,
                R.color.black);

        // An empty body means no earlier response, so a request is sent. Otherwise the saved body
        // is parsed again offline.
        if (restResponse.equals("")) {
            getData();
        } else {
            parseResponse(restResponse);
        }

        filterLayout = view.findViewById(R.id.fra_mov_lay_bar_filter);
        filterLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), FiltroServicioTecnicoCuentaActivity.class);
            Gson gson = new Gson();
            // The filters are sent as JSON under "STATES". The answer comes back under
            // "SELECTED_FILTERS".
            intent.putExtra("STATES", gson.toJson(this.listaFiltros));
            startActivityForResult(intent, STATE_FILTER_REQUEST);
        });
    }

    private void reloadList() {
        // No result yet when the previous load failed
        if (servicioTecnicoResult != null) {
            // Empties the rows of the held result and shows an empty adapter, so old rows
            // disappear while the new request runs.
            servicioTecnicoResult.setRows(new ArrayList<>());
            list.setAdapter(new ServicioTecnicoCuentaAdapter(getActivity(), servicioTecnicoResult.getRows(), this.listaFiltros));
        }
        getData();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the raw body, not the parsed result. onViewCreated parses it again on restore.
        outState.putString(REST_RESPONSE, restResponse);
        super.onSaveInstanceState(outState);
    }

    public void getData() {

        reintentarLayout.setVisibility(View.GONE);

        // Posted to the view's queue so that setRefreshing runs after the current pass, once the
        // container is laid out.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());

        // Asks for the first 100 records, newest modification first, where stc_iid_cuenta equals
        // the account id. For example, id_cuenta "42" becomes the filter
        // [{"property":"stc_iid_cuenta","value":"42"}], which Uri.encode then escapes, brackets
        // and quotes included.
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/Rest/search/ServTec?page=1&start="+ 0 + "&limit="+ 100 + "&sort=" + Uri.encode("[{\"property\":\"stc_dfecha_modificacion\",\"direction\":\"DESC\"}]")+"&filter="+Uri.encode("[{\"property\":\"stc_iid_cuenta\",\"value\":\"" + id_cuenta + "\"}]");

        url = url + Util.getTimeStampParam(false);

        // Sent with the request as the user's token.
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        HttpGetRequest request = new HttpGetRequest(url, token, new HttpRequestListener() {

            @Override
            public void onProgressUpdated(int progress) {
            }

            @Override
            public void onRequestFinished(boolean success, String result) {

                // The callback can arrive after the fragment is detached. In that case the result
                // is dropped and no view is touched.
                if (getActivity() == null) {
                    return;
                }

                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }

                if (success) {
                    // The body is stored before parsing, so it is kept even if parseResponse then
                    // throws.
                    restResponse = result;
                    parseResponse(result);
                } else {
                    // On failure, the previous list, servicioTecnicoResult and restResponse all
                    // stay as they were.
                    Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                    swipeContainer.setRefreshing(false);
                }
            }
        });

        request.execute();
    }

    /**
     * Any exception is printed and swallowed, which leaves the adapter and the refresh indicator
     * as they were.
     */
    void parseResponse(String result) {
        try {
            Gson gson = new Gson();
            servicioTecnicoResult = gson.fromJson(result, ServicioTecnicoResult.class);
            // Each parse builds a new adapter that receives the current listaFiltros along with
            // the rows.
            list.setAdapter(new ServicioTecnicoCuentaAdapter(getActivity(), servicioTecnicoResult.getRows(), this.listaFiltros));
            swipeContainer.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the filter screen's OK result counts. Cancelling keeps the current filters.
        if (requestCode == STATE_FILTER_REQUEST && resultCode == Activity.RESULT_OK) {
            // A TypeToken is needed because the generic list type is erased at runtime.
            final Type type = new TypeToken<List<ServicioTecnicoFiltro>>() {}.getType();
            // Gson returns null if the extra is missing, which filterResult then skips.
            this.listaFiltros =  new Gson().fromJson(data.getStringExtra("SELECTED_FILTERS"),type);
            filterResult();
        }
    }

    /**
     * Assumes the adapter is a ServicioTecnicoCuentaAdapter; if no response has been parsed yet,
     * an empty one holds the chosen states until parseResponse builds the list with them.
     */
    private void filterResult() {
        if (this.listaFiltros != null) {
            if (this.list.getAdapter() == null) {
                this.list.setAdapter(new ServicioTecnicoCuentaAdapter(getActivity(), new ArrayList<>(), this.listaFiltros));
            }
            ((ServicioTecnicoCuentaAdapter) this.list.getAdapter()).filter(this.listaFiltros);
            // The label is rebuilt from the names the adapter reports after filtering.
            filterText.setText(String.format(Locale.US, "%s: %s", getString(R.string.filters), ((ServicioTecnicoCuentaAdapter) this.list.getAdapter()).getFilterNames()));
        }
    }
}
