/*
 * Shows the observations text of one account, fetched from the REST server. onViewCreated reads
 * the account id from the arguments and wires the retry button. It then either reparses a response
 * body saved in the instance state or calls getData. getData switches to the loading view and
 * issues an authenticated GET for the account. On success the raw body goes into restResponse
 * before parseResponse fills the text; on failure the retry layout appears. onSaveInstanceState
 * stores restResponse so a recreated fragment can skip the request.
 */
package com.renvatro.android.smartpanicsNG.features.taccount;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.DetalleCuenta;
import com.renvatro.android.smartpanicsNG.domain.awcc.InfoCuenta;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

public class ObservacionesCuentaFragment extends Fragment {

    private static final String TAG = ObservacionesCuentaFragment.class.getSimpleName();

    public static final String INFO = "INFO";
    public static final String ID_CUENTA = "ID_CUENTA";

    InfoCuenta infoCuenta;
    String id_cuenta;

    TextView textViewObservations;

    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;

    private ScrollView contentLayout;

    private RelativeLayout loading;

    /**
     * Raw body of the last successful request. Empty means nothing has been fetched yet. It
     * survives recreation under the "response" key.
     */
    private String restResponse = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        Log.d(TAG, "onCreate");

        return inflater.inflate(R.layout.observaciones_cuenta, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey(ID_CUENTA)) {
                id_cuenta = getArguments().getString(ID_CUENTA);
            }
            if (getArguments().containsKey(INFO)) {
                infoCuenta = new Gson().fromJson(getArguments().getString(INFO), InfoCuenta.class);
            }
        }

        contentLayout = view.findViewById(R.id.scrollView);

        reintentarLayout = view.findViewById(R.id.layoutReintentar);
        reintentarButton = view.findViewById(R.id.buttonReintentar);
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        loading = view.findViewById(R.id.loading);
        // The spinner starts hidden; only getData shows it.
        loading.setVisibility(View.GONE);

        textViewObservations = view.findViewById(R.id.textViewObservations);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("response")) {
                restResponse = savedInstanceState.getString("response");
            }
        }

        // A null or empty saved body triggers a fresh request. Otherwise the saved text is parsed
        // without touching the network.
        if (restResponse == null || restResponse.equals("")) {
            getData();
        } else {
            parseResponse(restResponse);
        }
    }

    void parseResponse(String response) {

        // parseResponse can run from the request callback after the fragment has left its
        // activity, and returning here avoids updating views then.
        if (getActivity() == null) return;

        try {

            // Catching Exception covers malformed JSON. It also covers an empty body, for which
            // Gson returns null so that getObservacion throws. In either case the user is sent to
            // the retry layout.
            DetalleCuenta detalleCuenta = new Gson().fromJson(response, DetalleCuenta.class);

            textViewObservations.setText(detalleCuenta.getObservacion());

            contentLayout.setVisibility(View.VISIBLE);

        } catch (Exception ex) {

            ex.printStackTrace();
            contentLayout.setVisibility(View.GONE);
            reintentarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // A failure while storing the body is swallowed so that super still saves the rest of
            // the state.
            outState.putString("response", restResponse);
        } catch (Exception ignored) {
        }
        super.onSaveInstanceState(outState);
    }

    private void getData() {

        //Preparar la vista para las actualizaciones
        reintentarLayout.setVisibility(View.GONE);
        // Content and retry are hidden while loading shows, so only one of the three states is
        // visible at a time.
        contentLayout.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        //Configurar direccion
        final String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        // With port 8080 and account id 42, this yields "<ip>:8080/rest/cuenta/42". If no id
        // argument was passed, string concatenation puts the text "null" at the end of the path.
        String restServer = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/rest/cuenta/" + id_cuenta;

        String url = restServer + Util.getTimeStampParam(true);

        String awccUserToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        // The user token travels with the request, and the listener below handles the outcome.
        new HttpGetRequest(url, awccUserToken, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {

                //Modificar la vista antes de procesar los datos
                if (loading != null)
                    loading.setVisibility(View.GONE);

                // The spinner is hidden before this check, and everything after it touches views
                // that need an attached fragment.
                if (getActivity() == null) {
                    return;
                }

                //Ya no se esta realizando la consulta de datos
                if (success) {

                    // The body is stored before parsing, so a body that fails to parse is still
                    // saved. After recreation that saved body is parsed again, which again shows
                    // the retry layout.
                    restResponse = response;
                    parseResponse(response);

                } else {
                    //Ocurrio un error...
                    contentLayout.setVisibility(View.GONE);
                    reintentarLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressUpdated(int step) {

            }
        }).execute();

    }
}
