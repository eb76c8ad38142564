/*
 * Fetches the users of one account from the server and lists them through UsuarioCuentaAdapter.
 * onViewCreated wires up retry and swipe-to-refresh. It then fetches if nothing was kept;
 * otherwise it rebuilds the list from saved JSON or from the list still in memory. getData sends a
 * GET to the account's user endpoint, and on success parseResponse decodes a JSON array into lista
 * and sets a new adapter. On save, the list is serialized again as JSON, so what is restored is
 * that list rather than the raw response.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.users;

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
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccUsuario;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UsuariosCuentaFragment extends Fragment {

    private static final String REST_RESPONSE = "REST_RESPONSE";
    private static final String TAG = UsuariosCuentaFragment.class.getSimpleName();
    public static String ID_CUENTA = "ID_CUENTA";
    String id_cuenta;
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;
    private ListView listView;
    private RelativeLayout loading;
    /**
     * Replaced, not mutated, on each parse or reload.
     */
    private ArrayList<AwccUsuario> lista = new ArrayList<>();
    /**
     * Holds the raw body after a request, but after a restore it holds the JSON of lista instead.
     */
    private String restResponse = "";
    private SwipeRefreshLayout swipeContainer;

    boolean loadingItems = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        return inflater.inflate(R.layout.usuarios_cuenta, container, false);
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

            }
        });

        // Must be read before the branch below, which decides whether to fetch.
        if (savedInstanceState != null && savedInstanceState.containsKey(REST_RESPONSE)) {
            restResponse = savedInstanceState.getString(REST_RESPONSE);
        }

        loading = view.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);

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

        // There are three cases: nothing kept means fetch; saved state means decode it; otherwise
        // this same instance still has lista from an earlier view.
        if (restResponse.equals("")) {
            getData();
        } else if (savedInstanceState != null) {
            Type listType = new TypeToken<ArrayList<AwccUsuario>>() {
            }.getType();
            // The saved JSON is the list itself. An empty list saves as "[]", which is not empty,
            // so the restore shows an empty list without fetching.
            lista = new Gson().fromJson(restResponse, listType);
            listView.setAdapter(new UsuarioCuentaAdapter(getActivity(), lista));
        } else {
            listView.setAdapter(new UsuarioCuentaAdapter(getActivity(), lista));
        }
    }

    private void reloadList() {
        // Clears the rows before fetching, so old users disappear while the request runs.
        lista = new ArrayList<>();
        listView.setAdapter(new UsuarioCuentaAdapter(getActivity(), lista));
        getData();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves lista as JSON rather than restResponse, so the data restored is whatever list was
        // last shown.
        outState.putString(REST_RESPONSE, new Gson().toJson(lista));
        super.onSaveInstanceState(outState);
    }

    public void getData() {

        // Cleared when the callback finishes, after success or failure, unless the activity is
        // gone and the callback returns early.
        loadingItems = true;

        reintentarLayout.setVisibility(View.GONE);

        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());

        // Puts the account id in the path, so "42" gives /Rest/Cuenta/42/Usuario. No limit is
        // sent.
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/Rest/Cuenta/" + id_cuenta + "/Usuario?page=0&start=0";

        url = url + Util.getTimeStampParam(false);

        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        HttpGetRequest request = new HttpGetRequest(url, token, new HttpRequestListener() {

            @Override
            public void onProgressUpdated(int progress) {
            }

            @Override
            public void onRequestFinished(boolean success, String result) {

                // If the fragment is detached, the result is dropped before any view is touched.
                if (getActivity() == null) {
                    return;
                }

                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }

                if (success) {
                    restResponse = result;
                    parseResponse(result);
                } else {
                    // On failure the previous lista and restResponse stay unchanged.
                    Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                    swipeContainer.setRefreshing(false);
                }
                loadingItems = false;
            }
        });

        request.execute();
    }

    /**
     * A parse failure stops the spinner and offers the retry button; the previous list stays.
     */
    void parseResponse(String result) {
        try {
            Type listType = new TypeToken<ArrayList<AwccUsuario>>() {
            }.getType();
            lista = new Gson().fromJson(result, listType);
            // A response of "null" or an empty response gives a null list: no users.
            if (lista == null) {
                lista = new ArrayList<>();
            }
            // Each new adapter recomputes the header flags for the new list.
            listView.setAdapter(new UsuarioCuentaAdapter(getActivity(), lista));
            swipeContainer.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
            swipeContainer.setRefreshing(false);
            reintentarLayout.setVisibility(View.VISIBLE);
        }
    }
}
