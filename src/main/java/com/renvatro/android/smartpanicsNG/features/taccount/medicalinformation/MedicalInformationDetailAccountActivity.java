/*
 * Shows one AwccInfoMedica record, received as a Parcelable extra. findAndInitViews fills the
 * local fields straight from the record and then calls getData. getData fetches the t_medicos list
 * from the configured server using the stored user token. parseResponse then fills the doctor and
 * ObraSocial names by matching codes from that list against the record. So those two fields appear
 * only after the asynchronous request succeeds.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.medicalinformation;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccInfoMedica;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccMedico;
import com.renvatro.android.smartpanicsNG.domain.awcc.MedicosResult;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class MedicalInformationDetailAccountActivity extends RenvaTroActivity {

    static final String TAG = MedicalInformationDetailAccountActivity.class.getSimpleName();

    public static String INFO = "INFO";

    TextView title;
    AwccInfoMedica infoMedica;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalle_info_medica_cuenta_activity);

        Log.d(TAG, "onCreate");

        infoMedica = getIntent().getParcelableExtra(INFO);

        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {

        title = findViewById(R.id.text_title);

        // Gender code 1 shows the male string, and any other value, including 0, shows female. The
        // three option fields below are mapped through getOptionText.
        title.setText(infoMedica.getProtegido());
        ((TextView) findViewById(R.id.textViewAsociado)).setText(infoMedica.getAsociado());
        ((TextView) findViewById(R.id.textViewGenero)).setText(getString(infoMedica.getGenero() == 1 ? R.string.male : R.string.female));

        ((TextView) findViewById(R.id.textViewDiscapacitado)).setText(getOptionText(infoMedica.getDiscapacitado()));
        ((TextView) findViewById(R.id.textViewAmbulancia)).setText(getOptionText(infoMedica.getAmbulancia()));
        ((TextView) findViewById(R.id.textViewViveSolo)).setText(getOptionText(infoMedica.getViveSolo()));

        TextView textViewFecha = findViewById(R.id.textViewFechaNac);
        // The date is formatted in GMT, so the stored instant prints as its UTC calendar day
        // whatever the device time zone. When there is no date, the field keeps its layout text.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        sdf.setTimeZone( TimeZone.getTimeZone("GMT"));

        if (infoMedica.getFecha() != null)
            textViewFecha.setText(sdf.format(infoMedica.getFecha()));

        ((TextView) findViewById(R.id.textViewEdad)).setText(String.valueOf(infoMedica.getEdad()));
        ((TextView) findViewById(R.id.textViewObservations)).setText(infoMedica.getObservaciones());

        // Called last, after every local field is set. The doctor and ObraSocial names are filled
        // later from the network result.
        getData();
    }

    /**
     * Maps the option code: 1 gives yes and 2 gives no. 0 and any other value, for example 5 or
     * -1, give unknown.
     */
    private String getOptionText (int option){

        switch (option){

            case 0:
                return getString(R.string.connection_status_unknown);
            case 1:
                return getString(R.string.yes);
            case 2:
                return getString(R.string.no);
            default:
                return getString(R.string.connection_status_unknown);
        }
    }

    /**
     * Requests the first 25 rows of t_medicos. The response is parsed only on success, so a failed
     * request leaves the doctor and ObraSocial fields unchanged.
     */
    public void getData() {

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String restUrl = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/Rest/t_medicos/?page=1&start=0&limit=25";

        restUrl += Util.getTimeStampParam(false);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        new HttpGetRequest(restUrl, token, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {

                if (success)
                    parseResponse(response);
            }

            @Override
            public void onProgressUpdated(int percentLoaded) {
            }
        }).execute();
    }

    /**
     * A row with tipo 0 whose codigo equals the record's doctor fills the doctor field. A row with
     * tipo above 0 whose codigo matches the ObraSocial code fills that field. When several rows
     * match, the last one wins. Example: with doctor "7" and ObraSocial "9", the rows (0, "7") and
     * (2, "7") fill only the doctor field.
     */
    void parseResponse(String restResponse) {
        try {
            Gson gson = new Gson();
            MedicosResult result = gson.fromJson(restResponse, MedicosResult.class);

            for (AwccMedico m :result.getRows()) {

                if (m.getTipo() == 0 && m.getCodigo().equals(infoMedica.getDoctor())){
                    ((TextView) findViewById(R.id.textViewMedico)).setText(m.getNombre());
                }else if (m.getTipo() > 0 && m.getCodigo().equals(infoMedica.getObraSocial())){
                    ((TextView) findViewById(R.id.textViewObraSocial)).setText(m.getNombre());
                }
            }
        } catch (Exception e) {
            // A parse failure, such as malformed JSON or a missing rows list, is only printed, and
            // the fields stay as they were.
            e.printStackTrace();
        }
    }
}
