/*
 * Opens the recorded-calls screen for one account. It reads the account id and the title from the
 * Intent, shows the title in upper case and sets the background. On first creation only, it adds
 * an LlamadasCuentaFragment that receives the account id as an argument.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.calls;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class LlamadasCuentaActivity extends RenvaTroActivity {
    private static final String TAG = LlamadasCuentaActivity.class.getSimpleName();

    public static String ID_CUENTA = "ID_CUENTA";
    public static String TITLE = "TITLE";

    String id_cuenta;
    String activityTitle;

    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.llamadas_cuenta_activity);

        Log.d(TAG, "onCreate");

        id_cuenta = getIntent().getStringExtra(ID_CUENTA);
        activityTitle = getIntent().getStringExtra(TITLE);

        // findAndInitViews reads activityTitle, so the extras must be read first.
        findAndInitViews();
        setBackgroundImage();

        // After recreation the fragment manager has already restored the fragment, so this block
        // runs only on a fresh start.
        if (savedInstanceState == null) {
            LlamadasCuentaFragment fragment = new LlamadasCuentaFragment();
            Bundle fragmentArguments = new Bundle();
            fragmentArguments.putString(LlamadasCuentaFragment.ID_CUENTA, id_cuenta);
            fragment.setArguments(fragmentArguments);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected void findAndInitViews() {
        title = findViewById(R.id.text_title);
        // A missing TITLE extra leaves activityTitle null, and toUpperCase then throws.
        title.setText(activityTitle.toUpperCase());
    }
}
