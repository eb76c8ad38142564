/*
 * Lists the medical-information records of one account and opens a detail screen for the tapped
 * record. getData fetches /Rest/Cuenta/{id}/MedicalInfo with the stored user token while the swipe
 * spinner shows. parseResponse turns the JSON array into lista, builds a new adapter and stops the
 * spinner. The failure path also stops the spinner. On a saved instance state, a loaded lista is
 * written as JSON and later rebuilt without a network call.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.medicalinformation;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccInfoMedica;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MedicalInformationFragment extends Fragment {

    private static final String TAG = MedicalInformationFragment.class.getSimpleName();
    public static String ID_CUENTA = "ID_CUENTA";
    private static final String REST_RESPONSE = "REST_RESPONSE";
    /**
     * Backs the list adapter, and click positions index into it. It is replaced together with a
     * fresh adapter each time, so positions and records stay aligned.
     */
    private ArrayList<AwccInfoMedica> lista = new ArrayList<>();
    /**
     * An empty value means nothing has been loaded or restored yet, and onViewCreated takes that
     * as the signal to fetch.
     */
    private String restResponse = "";
    String id_cuenta;
    private SwipeRefreshLayout swipeContainer;
    private ListView listView;
    private AppCompatButton reintentarButton;
    private RelativeLayout reintentarLayout;

    boolean loadingItems = false;
    private RelativeLayout loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");
        return inflater.inflate(R.layout.info_medica_cuenta, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(ID_CUENTA)) {

            id_cuenta = getArguments().getString(ID_CUENTA);
        }

        swipeContainer = view.findViewById(R.id.swipeContainer);
        reintentarLayout = view.findViewById(R.id.layoutReintentar);
        reintentarButton = view.findViewById(R.id.buttonReintentar);

        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        listView = view.findViewById(R.id.list);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter was built on this same lista, so the row position maps directly to
                // its record. The record is passed on as a Parcelable extra.
                AwccInfoMedica model = lista.get(position);
                Intent intent = new Intent(getActivity(), MedicalInformationDetailAccountActivity.class);
                intent.putExtra(MedicalInformationDetailAccountActivity.INFO, model);

                startActivity(intent);
            }
        });

        // The saved value is the JSON of lista written in onSaveInstanceState, not the raw server
        // response.
        if (savedInstanceState != null && savedInstanceState.containsKey(REST_RESPONSE)) {

            restResponse = savedInstanceState.getString(REST_RESPONSE);
        }

        loading = view.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reloadList();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.darkGrayRenvaTro,
                R.color.grayRenvaTro,
                R.color.darkGrayRenvaTro,
                R.color.black);

        // There are three cases here. If nothing is loaded yet, the data is fetched. If the
        // instance was restored, lista is rebuilt from the saved JSON. Otherwise the view was
        // recreated while this fragment kept its fields, so the retained lista is shown again.
        // Example: a saved empty list serializes as "[]", not "", so it is shown empty rather than
        // refetched.
        if (restResponse.equals("")) {

            getData();

        } else if (savedInstanceState != null) {

            Type type = new TypeToken<ArrayList<AwccInfoMedica>>() {
            }.getType();
            lista = new Gson().fromJson(restResponse, type);
            listView.setAdapter(new InfoMedicaCuentaAdapter(getActivity(), lista));

        } else
            listView.setAdapter(new InfoMedicaCuentaAdapter(getActivity(), lista));
    }

    /**
     * The list is emptied before fetching so that old rows disappear while the refresh runs; until
     * the answer comes nothing counts as loaded.
     */
    private void reloadList() {

        lista = new ArrayList<>();
        restResponse = "";

        listView.setAdapter(new InfoMedicaCuentaAdapter(getActivity(), lista));

        getData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // lista is saved as JSON in the same array shape the server returns. That lets
        // onViewCreated read it back with the same TypeToken used for responses. While nothing is
        // loaded, "" is saved so that the recreated view fetches again.
        outState.putString(REST_RESPONSE, restResponse.equals("") ? "" : new Gson().toJson(lista));
        super.onSaveInstanceState(outState);
    }

    public void getData() {

        loadingItems = true;

        reintentarLayout.setVisibility(View.GONE);

        // The spinner is switched on through post, so it runs from the view's message queue rather
        // than inside this call.
        swipeContainer.post(new Runnable() {

            @Override
            public void run() {

                swipeContainer.setRefreshing(true);
            }
        });

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String restUrl = RenvaTroApplication.getAppServerData().getIp() + ":" + port
                + "/Rest/Cuenta/" + id_cuenta + "/MedicalInfo?page=1&start=0";
        restUrl += Util.getTimeStampParam(false);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        new HttpGetRequest(restUrl, token, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {

                // The callback can arrive after the fragment is detached. In that case there is no
                // activity for the Toast or the views, so the result is dropped.
                if (getActivity() == null) { //SI NO HAY ACTIVIDAD ASOCIADA, SALIR DEL METODO

                    return;
                }

                if (loading != null)
                    loading.setVisibility(View.GONE);

                if (success) {
                    // Keeping the response makes restResponse non-empty, so a later view
                    // recreation shows the list again instead of fetching.
                    restResponse = response;
                    parseResponse(response);

                } else { //Ocurrio un error al realizar la peticion

                    // On failure the previous list and adapter stay in place, and only the spinner
                    // is stopped.
                    Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                    swipeContainer.setRefreshing(false);
                }

                loadingItems = false;
            }

            @Override
            public void onProgressUpdated(int percentLoaded) {
            }
        }).execute();
    }

    void parseResponse(String restResponse) {
        try {

            Type type = new TypeToken<ArrayList<AwccInfoMedica>>() {
            }.getType();
            // If parsing throws, the exception is caught below before lista or the adapter is
            // replaced. The earlier rows then remain and this call does not stop the spinner.
            lista = new Gson().fromJson(restResponse, type);
            // A response of "null" or an empty response gives a null list: no records.
            if (lista == null) {
                lista = new ArrayList<>();
            }

            listView.setAdapter(new InfoMedicaCuentaAdapter(getActivity(), lista));
            swipeContainer.setRefreshing(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
