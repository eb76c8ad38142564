/*
 * Settings screen that opens the language, test-alarm and Bluetooth-button screens and edits the
 * SMS backup flag. onCreate inflates the layout, then findAndInitViews connects each button and
 * the checkbox to the app-wide configuration and context, and the background image is set last.
 */
package com.renvatro.android.smartpanicsNG.features.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.SelectActionBtActivity;
import com.renvatro.android.smartpanicsNG.features.settings.test.SettingsTestActivity;

/**
 * Settings hub: language, the test alarm and, when the configuration has a Bluetooth button, the
 * button's action.
 */
public class SettingsActivity extends RenvaTroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.settings).toUpperCase());

        findViewById(R.id.btn_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, IdiomaActivity.class));
            }
        });
        findViewById(R.id.btn_test_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, SettingsTestActivity.class));
            }
        });

        // When the configuration has no Bluetooth button, the button is hidden with GONE rather
        // than INVISIBLE, so it takes no space. Its listener is still attached, but a gone view
        // cannot be tapped.
        View btnBluetooth = findViewById(R.id.btn_bt_button);
        // 0 means no Bluetooth panic button in this configuration (1 Flic, 2 V.ALRT).
        btnBluetooth.setVisibility(RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() != 0 ? View.VISIBLE : View.GONE);
        btnBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, SelectActionBtActivity.class));
            }
        });

        // SMS backup: alarms that cannot reach the server go by SMS (1 on, 0 off).
        CheckBox smsBackup = findViewById(R.id.check_sms_backup);
        // The stored flag is applied before the listener is attached, so restoring the state does
        // not write it back. Only the value 1 counts as checked.
        smsBackup.setChecked(RenvaTroApplication.getAppContext().isSMSBackupEnabled() == 1);
        smsBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the new state at once as an int flag: 1 for checked, 0 for unchecked.
                RenvaTroApplication.getAppContext().setSMSBackupEnabled(isChecked ? 1 : 0);
            }
        });
    }
}
