/*
 * Hosts the historical event report for one account. onCreate reads the account id and screen
 * title from intent extras and shows the title in upper case. On first creation only, it adds an
 * EventosCuentaFragment to the container, passing the id and REPORTE_HISTORICO set to true.
 */
package com.renvatro.android.smartpanicsNG.features.taccount;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.events.EventosCuentaFragment;

public class ReporteHistoricoCuentaActivity extends RenvaTroActivity {

    static final String TAG = ReporteHistoricoCuentaActivity.class.getSimpleName();

    public static String ID_CUENTA = "ID_CUENTA";
    public static String TITLE = "TITLE";

    String id_cuenta;

    String activityTitle;

    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reporte_historico_cuenta_activity);

        Log.d(TAG, "onCreate");

        id_cuenta = getIntent().getStringExtra(ID_CUENTA);
        activityTitle = getIntent().getStringExtra(TITLE);

        // Aqui definimos todos los componentes
        findAndInitViews();

        setBackgroundImage();

        // After recreation the fragment manager restores the existing fragment, so adding another
        // one here would stack a duplicate.
        if (savedInstanceState == null) {
            EventosCuentaFragment fragment = new EventosCuentaFragment();
            Bundle bundle = new Bundle();
            bundle.putString(EventosCuentaFragment.ID_CUENTA, id_cuenta);
            bundle.putBoolean(EventosCuentaFragment.REPORTE_HISTORICO, true);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void findAndInitViews() {

        //Titulo de actividad
        title = findViewById(R.id.text_title);
        // The TITLE extra must be present; a null title throws here. Upper-casing uses the
        // device's default locale.
        title.setText(activityTitle.toUpperCase());
    }
}
