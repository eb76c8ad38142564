/*
 * Shows a read-only detail screen for one device record. onCreate parses the JSON string passed
 * under the INFO extra into a SmartPanic and closes the screen if parsing fails. findAndInitViews
 * then copies each field into its TextView, turning numeric flags into localized labels and adding
 * unit suffixes to the tracking distance and time. findAndInitViews reads smartPanic without
 * checks, so the parse must run first.
 */
package com.renvatro.android.smartpanicsNG.features.taccount;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DetalleSmartPanicCuentaActivity extends RenvaTroActivity {

    static final String TAG = DetalleSmartPanicCuentaActivity.class.getSimpleName();

    /**
     * Intent extra key under which the caller passes the record as a JSON string. It is public and
     * not final, so other code can reassign it.
     */
    public static String INFO = "INFO";

    SmartPanic smartPanic;

    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detalle_smartpanic_cuenta_activity);

        Log.d(TAG, "onCreate");

        try {
            smartPanic = new SmartPanic();
            smartPanic.parseJson(new JSONObject(getIntent().getStringExtra(INFO)));
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning right after finish keeps findAndInitViews from filling views from a record
            // that failed to parse.
            finish();
            return;
        }

        // Aqui definimos todos los componentes
        findAndInitViews();

        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {

        //Titulo de actividad
        title = findViewById(R.id.text_title);
        title.setText(smartPanic.getNombre());

        ((TextView)findViewById(R.id.textViewTelefono)).setText(smartPanic.getTelefono());
        ((TextView)findViewById(R.id.textViewImei)).setText(smartPanic.getImei());
        ((TextView)findViewById(R.id.textViewName)).setText(smartPanic.getNombre());
        ((TextView)findViewById(R.id.textViewAwccUser)).setText(smartPanic.getAwccUser());

        TextView textViewSegDisponible = findViewById(R.id.textViewSegDisponible);
        // Tracking state is a three-way code: 0 is unavailable, 1 is available but off, and 2 is
        // available and on. Any other value leaves the text as the layout sets it.
        switch(smartPanic.getTrackingEnabled()){
            case 0:
                textViewSegDisponible.setText(getString(R.string.unavailable));
                break;
            case 1:
                textViewSegDisponible.setText(getString(R.string.available_off));
                break;
            case 2:
                textViewSegDisponible.setText(getString(R.string.available_on));
                break;
        }

        ((TextView)findViewById(R.id.textViewSegDistancia)).setText(String.format(Locale.US, "%dm", smartPanic.getTrackingDistance()));
        ((TextView)findViewById(R.id.textViewSegTiempo)).setText(String.format(Locale.US, "%d'", smartPanic.getTrackingTime()));

        ((TextView)findViewById(R.id.textViewGrupoDisponible)).setText(smartPanic.getGroupEnabled()==0?getString(R.string.no):getString(R.string.yes));
        ((TextView)findViewById(R.id.textViewGrupoCantidad)).setText(String.valueOf(smartPanic.getGroupMax()));

        ((TextView)findViewById(R.id.textViewPanic)).setText(smartPanic.getBtnHomePanico()==0?getString(R.string.hidden):getString(R.string.visible));

        ((TextView)findViewById(R.id.textViewAssistance)).setText(smartPanic.getBtnHomeAsistencia()==0?getString(R.string.hidden):getString(R.string.visible));

        ((TextView)findViewById(R.id.textViewFire)).setText(smartPanic.getBtnHomeFuego()==0?getString(R.string.hidden):getString(R.string.visible));

        ((TextView)findViewById(R.id.textViewOnMyWay)).setText(smartPanic.getBtnHomeEnCamino()==0?getString(R.string.hidden):getString(R.string.visible));
    }
}
