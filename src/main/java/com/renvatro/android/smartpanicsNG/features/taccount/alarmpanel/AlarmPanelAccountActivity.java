/*
 * Opens the alarm panel screen for one account. It reads the account id and the title from the
 * launching Intent, shows the title in upper case and sets the background. On first creation only,
 * it adds an AlarmPanelAccountFragment that carries the account id as an argument.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.alarmpanel;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class AlarmPanelAccountActivity extends RenvaTroActivity {
    private static final String TAG = AlarmPanelAccountActivity.class.getSimpleName();

    public static String ID_CUENTA = "ID_CUENTA";
    public static String TITLE = "TITLE";

    String id_cuenta;
    String activityTitle;

    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.panel_alarma_cuenta_activity);

        Log.d(TAG, "onCreate");

        id_cuenta = getIntent().getStringExtra(ID_CUENTA);
        activityTitle = getIntent().getStringExtra(TITLE);

        // Must run after both extras are read, because findAndInitViews uses activityTitle.
        findAndInitViews();
        setBackgroundImage();

        // On recreation the fragment manager restores the existing fragment itself, so adding
        // another here would stack two copies in the container.
        if (savedInstanceState == null) {
            AlarmPanelAccountFragment fragment = new AlarmPanelAccountFragment();
            Bundle fragmentArguments = new Bundle();
            fragmentArguments.putString(AlarmPanelAccountFragment.ID_CUENTA, id_cuenta);
            fragment.setArguments(fragmentArguments);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected void findAndInitViews() {
        title = findViewById(R.id.text_title);
        // The TITLE extra must be present; without it activityTitle is null and toUpperCase
        // throws.
        title.setText(activityTitle.toUpperCase());
    }
}
