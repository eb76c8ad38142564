/*
 * Account menu screen. It reads the account id, name and JSON info from its launch intent, lists
 * one label per account screen, and forwards those three values to whichever screen is tapped. The
 * last entry opens no screen: it fetches the account's devices over HTTP, parses each row into a
 * SmartPanic to get its name, and shows the names in a dialog. Choosing a name opens the detail
 * screen with that row's JSON. LABELS and SCREENS are parallel arrays, and LABELS has one extra
 * entry.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.remotecommands.ComandosRemotosActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.DetalleSmartPanicCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.ReporteHistoricoCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.alarmpanel.AlarmPanelAccountActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.calls.LlamadasCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.events.EventosCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.medicalinformation.MedicalInformationAccountActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.technicalservice.ServicioTecnicoCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.users.UsuariosCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.zones.ZonaCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.videorecord.VideosCuentaActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;
import com.renvatro.android.smartpanicsNG.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Account hub, opened from the accounts list with ID_CUENTA, NOMBRE_CUENTA and INFO (the account as
 * JSON). Each entry opens one account screen; the devices entry lists the account's SmartPanic
 * devices and opens the detail of the chosen one.
 */
public class CuentaActivity extends RenvaTroActivity {

    public static final String ID_CUENTA = "ID_CUENTA";
    public static final String NOMBRE_CUENTA = "NOMBRE_CUENTA";
    public static final String INFO = "INFO";
    /**
     * Key for the screen title, which is filled from the tapped entry's label.
     */
    public static final String TITLE = "TITLE";

    /**
     * Display order of the menu. Entry i opens SCREENS[i], so both arrays must be edited together.
     * The eleventh label, devices, has no screen.
     */
    private static final int[] LABELS = {R.string.account_events, R.string.historic_report, R.string.zones,
            R.string.users, R.string.recorded_calls, R.string.technical_service, R.string.alarm_panel,
            R.string.medical_information, R.string.remote_commands, R.string.videos_android, R.string.devices};
    /**
     * Ten screens for the first ten labels. The array's length is also the index of the devices
     * entry.
     */
    private static final Class<?>[] SCREENS = {EventosCuentaActivity.class, ReporteHistoricoCuentaActivity.class,
            ZonaCuentaActivity.class, UsuariosCuentaActivity.class, LlamadasCuentaActivity.class,
            ServicioTecnicoCuentaActivity.class, AlarmPanelAccountActivity.class,
            MedicalInformationAccountActivity.class, ComandosRemotosActivity.class, VideosCuentaActivity.class};

    private String idCuenta;
    private String nombreCuenta;
    private String info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuenta);

        // Each extra is null if the launching intent omits it, and that null is passed unchanged
        // to the screens opened from here.
        idCuenta = getIntent().getStringExtra(ID_CUENTA);
        nombreCuenta = getIntent().getStringExtra(NOMBRE_CUENTA);
        info = getIntent().getStringExtra(INFO);

        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.text_title)).setText(nombreCuenta);

        List<String> labels = new ArrayList<>();
        // The labels are resolved once here, in the current language; the adapter holds these
        // strings, not the resource ids.
        for (int label : LABELS) {
            labels.add(getString(label));
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With 11 labels and 10 screens, tapping position 10 (devices) equals
                // SCREENS.length, so it fetches the devices instead of indexing past the end of
                // SCREENS.
                if (position == SCREENS.length) {
                    getDevices();
                    return;
                }
                // Every account screen reads its keys from the same set: ID_CUENTA plus TITLE, or
                // ID_CUENTA, NOMBRE_CUENTA and INFO for the events.
                Intent intent = new Intent(CuentaActivity.this, SCREENS[position]);
                intent.putExtra(ID_CUENTA, idCuenta);
                intent.putExtra(NOMBRE_CUENTA, nombreCuenta);
                intent.putExtra(INFO, info);
                // The title is the tapped label; for example, position 1 sends the historic report
                // label.
                intent.putExtra(TITLE, getString(LABELS[position]));
                startActivity(intent);
            }
        });
    }

    private void getDevices() {
        // The filter is a URL-encoded JSON array with the id inserted unquoted, so for id 42 it
        // reads [{"property":"CuentaId","value":42}]. The timestamp parameter is appended after
        // it.
        String url = NetworkUtilities.getBaseUrl()
                + AppParams.REST_DISPOSITIVOS + Uri.encode("[{\"property\":\"CuentaId\",\"value\":" + idCuenta + "}]")
                + Util.getTimeStampParam(false);

        // The request carries the configured user token and reports back through this listener.
        new HttpGetRequest(url, RenvaTroApplication.getAppConfigData().getAwccUserToken(), new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                // A reply that arrives after the screen has started closing is dropped, so no
                // dialog or toast targets a finishing activity.
                if (isFinishing()) return;
                if (success) {
                    try {
                        // Only the rows array of the reply is used. A missing key or bad JSON,
                        // whether here or while parsing each row, falls through to the error
                        // toast, as does a failed request.
                        showDevices(new JSONObject(response).getJSONArray("rows"));
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(CuentaActivity.this, R.string.connection_error_android, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgressUpdated(int percent) {
            }
        }).execute();
    }

    /**
     * Each row is a SmartPanic as the server sends it; the detail screen gets the row itself.
     */
    private void showDevices(final JSONArray rows) throws JSONException {
        // names[i] comes from row i, so the index chosen in the dialog is also the row index.
        String[] names = new String[rows.length()];
        for (int i = 0; i < rows.length(); i++) {
            SmartPanic smartPanic = new SmartPanic();
            smartPanic.parseJson(rows.getJSONObject(i));
            names[i] = smartPanic.getNombre();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.devices)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(CuentaActivity.this, DetalleSmartPanicCuentaActivity.class);
                        // Passes the raw server row as a JSON string, not the parsed SmartPanic.
                        intent.putExtra(DetalleSmartPanicCuentaActivity.INFO, rows.optJSONObject(which).toString());
                        startActivity(intent);
                    }
                }).show();
    }
}
