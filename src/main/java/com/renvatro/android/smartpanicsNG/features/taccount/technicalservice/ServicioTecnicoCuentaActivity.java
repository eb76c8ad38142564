/*
 * Shows the technical-service list for one account. It reads the account id and the title from the
 * launching Intent and shows the title in upper case. On first creation it adds a
 * ServicioTecnicoCuentaFragment to R.id.container, passing the account id as an argument. When the
 * activity is recreated, the fragment manager restores the fragment that already exists, so no
 * second one is added.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.technicalservice;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.contacts.ContactosCuentaFragment;

public class ServicioTecnicoCuentaActivity extends RenvaTroActivity {

    static final String TAG = ServicioTecnicoCuentaActivity.class.getSimpleName();
    TextView title;
    public static String  ID_CUENTA = "ID_CUENTA";
    public static String  TITLE = "TITLE";
    String id_cuenta;
    String activityTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.servicio_tecnico_cuenta_activity);
        Log.d(TAG, "onCreate");

        id_cuenta =  getIntent().getStringExtra(ID_CUENTA);
        activityTitle =  getIntent().getStringExtra(TITLE);

        // This must run after the extras are read, because it uses activityTitle.
        findAndInitViews();
        setBackgroundImage();

        // A null savedInstanceState means a fresh start. Otherwise the earlier fragment comes back
        // with its own saved state.
        if (savedInstanceState == null) {
            ServicioTecnicoCuentaFragment fragment = new ServicioTecnicoCuentaFragment();
            Bundle arguments = new Bundle();
            arguments.putString(ContactosCuentaFragment.ID_CUENTA, id_cuenta);
            fragment.setArguments(arguments);

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected void findAndInitViews() {

        title = findViewById(R.id.text_title);
        // Requires the TITLE extra. A missing extra leaves activityTitle null here.
        title.setText(activityTitle.toUpperCase());
    }
}
