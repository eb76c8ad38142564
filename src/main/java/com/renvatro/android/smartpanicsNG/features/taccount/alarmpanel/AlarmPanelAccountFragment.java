/*
 * Shows one account's alarm panel data by chaining two GET requests. The first fetches the panel
 * record filtered by the account id and fills the phone, location, company and SIM labels. The
 * second fetches a panel-type catalog whose descriptions fill the panel and equipment labels. Each
 * raw JSON response is kept in a field and written to instance state, so after recreation the
 * views are rebuilt by parsing instead of refetching. parsePanelResponse sets the shared panel
 * field that parseExtraDataResponse reads, so the catalog is only matched after a panel has been
 * parsed.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.alarmpanel;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccPanelExtraData;
import com.renvatro.android.smartpanicsNG.domain.awcc.Panel;
import com.renvatro.android.smartpanicsNG.domain.awcc.PanelExtraDataResult;
import com.renvatro.android.smartpanicsNG.domain.awcc.PanelResult;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

public class AlarmPanelAccountFragment extends Fragment {
    private static final String TAG = AlarmPanelAccountFragment.class.getSimpleName();

    /**
     * Bundle keys under which the raw JSON of each response survives recreation.
     */
    private static final String PANEL_REST_RESPONSE = "PANEL_REST_RESPONSE";
    private static final String PANEL_EXTRA_DATA_REST_RESPONSE = "PANEL_EXTRA_DATA_REST_RESPONSE";

    public static String ID_CUENTA = "ID_CUENTA";

    String id_cuenta;
    Panel panel;

    TextView textViewCelullarId;
    TextView textViewUbicacion;
    TextView textViewPanel;
    TextView textViewEquipo;

    TextView textViewEmpresa1;
    TextView textViewEmpresa2;
    TextView textViewSim1;
    TextView textViewSim2;

    private RelativeLayout loading;
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;

    /**
     * An empty string means "not fetched yet"; the rest of the class tests for "" to decide
     * between parsing and requesting.
     */
    private String panelRestResponse = "";
    private String panelExtraDataRestResponse = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        return inflater.inflate(R.layout.panel_alarma_cuenta, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without the argument, id_cuenta stays null and the filter is built with the literal
        // value null.
        if (getArguments() != null) {
            if (getArguments().containsKey(ID_CUENTA)) {
                id_cuenta = getArguments().getString(ID_CUENTA);
            }
        }

        textViewPanel = view.findViewById(R.id.textViewPanel);
        textViewUbicacion = view.findViewById(R.id.textViewUbicacion);
        textViewCelullarId = view.findViewById(R.id.textViewCelullarId);
        textViewEquipo = view.findViewById(R.id.textViewEquipo);
        textViewSim1 = view.findViewById(R.id.textViewSim1);
        textViewSim2 = view.findViewById(R.id.textViewSim2);
        textViewEmpresa1 = view.findViewById(R.id.textViewEmpresa1);
        textViewEmpresa2 = view.findViewById(R.id.textViewEmpresa2);

        reintentarLayout = view.findViewById(R.id.layoutReintentar);
        reintentarButton = view.findViewById(R.id.buttonReintentar);
        // Retrying restarts the whole chain, and the catalog request only follows if a panel
        // parses.
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPanelData();
            }
        });

        loading = view.findViewById(R.id.loading);
        // Stays hidden until a request starts, and each callback hides it again.
        loading.setVisibility(View.GONE);

        // Restores the saved JSON so that the check below can skip the network.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PANEL_REST_RESPONSE)) {
                panelRestResponse = savedInstanceState.getString(PANEL_REST_RESPONSE);
            }

            if (savedInstanceState.containsKey(PANEL_EXTRA_DATA_REST_RESPONSE)) {
                panelExtraDataRestResponse = savedInstanceState.getString(PANEL_EXTRA_DATA_REST_RESPONSE);
            }
        }

        // Reuse the saved response instead of requesting it again
        if (panelRestResponse.equals("")) {
            getPanelData();
        } else {
            // Parsing a restored panel also reuses the saved catalog JSON, or requests it if none
            // was saved.
            parsePanelResponse(panelRestResponse);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The saved values are raw JSON, not parsed objects, so restoring always goes back through
        // the Gson parsing.
        outState.putString(PANEL_REST_RESPONSE, panelRestResponse);
        outState.putString(PANEL_EXTRA_DATA_REST_RESPONSE, panelExtraDataRestResponse);
        super.onSaveInstanceState(outState);
    }

    public void getPanelData() {
        // The retry layout is hidden before each attempt; the loading overlay covers the time
        // until the callback.
        reintentarLayout.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        String urlPort = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        // limit=1 asks for a single row, which matches parsePanelResponse taking only row 0.
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + urlPort + "/Rest/panel/?page=1&start=0&limit=1&";
        // The id is inserted without quotes, so for id "123" the filter becomes
        // [{"property":"pan_iidcuenta","value":123}] and the value is sent as a JSON number.
        String filter = "[{\"property\":\"pan_iidcuenta\",\"value\":" + id_cuenta + "}]";
        // Percent-encodes the brackets, braces, quotes and colons so that the JSON fits in a query
        // parameter.
        String encodedFilter = Uri.encode(filter);

        url = url + "filter=" + encodedFilter;
        url = url + Util.getTimeStampParam(false);

        String authToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        HttpGetRequest getRequest = new HttpGetRequest(url, authToken, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean wasSuccessful, String response) {
                // If the fragment has been detached by the time the reply arrives, the result is
                // dropped, since the Toast and the views need an Activity.
                if (getActivity() == null) {
                    return;
                }

                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }

                if (wasSuccessful) {
                    // The response is stored before it is parsed, so it is saved for recreation
                    // even if parsing then fails.
                    panelRestResponse = response;
                    parsePanelResponse(response);
                } else {
                    // On failure panelRestResponse stays "", so the next creation of the view
                    // requests it again; the retry button starts the chain again meanwhile.
                    Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                    reintentarLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressUpdated(int progress) {

            }
        });
        getRequest.execute();

    }

    public void getExtraData() {
        reintentarLayout.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        String urlPort = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        // Fetches up to 500 catalog rows with no filter; matching against the panel is done on the
        // client in parseExtraDataResponse.
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + urlPort + "/Rest/t_paneles/?page=1&start=0&limit=500";

        url = url + Util.getTimeStampParam(false);

        String authToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        HttpGetRequest getRequest = new HttpGetRequest(url, authToken, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean wasSuccessful, String response) {
                if (getActivity() == null) {
                    return;
                }

                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }

                if (wasSuccessful) {
                    // Cached so that parsePanelResponse can reuse it instead of requesting the
                    // catalog again.
                    panelExtraDataRestResponse = response;
                    parseExtraDataResponse(response);
                } else {
                    Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                    reintentarLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressUpdated(int progress) {

            }
        });
        getRequest.execute();

    }

    /**
     * Compares each catalog row's trimmed code with the panel's trimmed Codigo and Grps: a match
     * on Codigo sets the panel label, and a match on Grps sets the equipment label. One row can
     * match both, and a later matching row overwrites an earlier one. If panel is still null, the
     * JSON is malformed or a code is null, the exception is printed and the labels keep whatever
     * was already set.
     */
    private void parseExtraDataResponse(String panels) {
        try {
            Gson gson = new Gson();

            PanelExtraDataResult result = gson.fromJson(panels, PanelExtraDataResult.class);

            for (AwccPanelExtraData data : result.getRows()) {

                if (panel.getCodigo().trim().equals(data.getCodigo().trim())) {
                    textViewPanel.setText(data.getDescripcion());
                }

                if (panel.getGrps().trim().equals(data.getCodigo().trim())) {
                    textViewEquipo.setText(data.getDescripcion());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first row of the result as the account's panel and fills the basic labels. An
     * empty row list throws IndexOutOfBoundsException, which is caught, so no labels are set and
     * the catalog is never requested.
     */
    void parsePanelResponse(String panels) {
        try {
            Gson gson = new Gson();

            PanelResult result = gson.fromJson(panels, PanelResult.class);

            panel = result.getRows().get(0);

            textViewCelullarId.setText(panel.getCelular());
            textViewUbicacion.setText(panel.getUbicacion());
            textViewEmpresa1.setText(String.valueOf(panel.getEmpresa1()));
            textViewEmpresa2.setText(String.valueOf(panel.getEmpresa2()));
            textViewSim1.setText(panel.getSim1());
            textViewSim2.setText(panel.getSim2());

            // Uses the cached catalog when one exists, so a recreated fragment makes no network
            // call at all.
            if (!panelExtraDataRestResponse.equals("")) {
                parseExtraDataResponse(panelExtraDataRestResponse);
            } else {
                getExtraData();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
