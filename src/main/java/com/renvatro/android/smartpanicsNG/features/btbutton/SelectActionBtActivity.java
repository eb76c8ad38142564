/*
 * Picks which alarm a Bluetooth panic button raises and stores that choice in shared preferences
 * and on the server. onCreate reads the server address, the IMEI and the saved button, and falls
 * back to an already paired button when none is saved. It then shows the locally saved action and
 * asks the server for this IMEI's row. save writes preferences, creates or updates the server row
 * and starts the matching button service; forget reverses all three. From onResume to onPause the
 * button service is in test mode, and presses only produce a toast.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonActionImpl;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicManager;

/**
 * Chooses the alarm the Bluetooth panic button raises (SOS, fire or assistance). The choice is
 * kept locally and in the server's button table for this device; forgetting the button clears both
 * and stops the button service. While the screen is shown a press is only reported here (test
 * mode), no alarm is raised.
 */
public class SelectActionBtActivity extends RenvaTroActivity {

    private final ButtonActionImpl buttonAction = new ButtonActionImpl();
    /**
     * uuid and name start from preferences and may be replaced in onCreate by a paired button.
     */
    private String ip, protocol, imei, uuid, name;
    private int port;
    /**
     * The id of this device's row in the server's button table; null while it has none.
     */
    private String remoteId;

    private RadioGroup radioAction;
    private TextView txtButton;

    /**
     * Receives the local "PANIC_BUTTON_CLIKED" broadcast, registered only while the screen is
     * resumed, and only shows a toast.
     */
    private final BroadcastReceiver pressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(SelectActionBtActivity.this, R.string.bt_button_pressed, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Every server call here shares this listener. Only string responses are used, and each goes
     * to readRemote; success flags and errors are ignored.
     */
    private final ServiceFinishedListener serverListener = new ServiceFinishedListener() {
        @Override
        public void finished(String response) {
            readRemote(response);
        }

        @Override
        public void finished(boolean success) {
        }

        @Override
        public void error() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_action_bt);

        ip = RenvaTroApplication.getAppServerData().getIp();
        port = RenvaTroApplication.getAppServerData().getPort();
        protocol = ip.split("://")[0];
        imei = RenvaTroApplication.getAppGlobalData().getImei();
        uuid = BtButtonSharedPreferenceRepository.getBtButtonActionUuid();
        name = BtButtonSharedPreferenceRepository.getBtButtonName();
        // With no saved button, a Flic button (type 1) or a V.ALRT (type 2) already paired with the
        // phone is offered.
        if (uuid.isEmpty() && RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 1) {
            // FlicManager must be initialised before getManager is called. The loop takes the
            // first known button and stops, so only one button is ever offered.
            FlicManager.init(getApplicationContext(), AppParams.BUTTON_APP_ID, AppParams.BUTTON_SECRET_KEY);
            for (FlicButton button : FlicManager.getManager().getKnownButtons()) {
                uuid = button.getBdAddr();
                name = button.getName();
                break;
            }
        } else if (uuid.isEmpty() && RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 2
                && BluetoothAdapter.getDefaultAdapter() != null) {
            // The first bonded device whose name contains "V.ALRT" is used, and devices with a
            // null name are skipped.
            for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                if (device.getName() != null && device.getName().contains("V.ALRT")) {
                    uuid = device.getAddress();
                    name = device.getName();
                    break;
                }
            }
        }

        findAndInitViews();
        setBackgroundImage();
        // The local choice is shown first. The server row fetched next can only fill in the radio
        // group when nothing is saved locally.
        showAction(BtButtonSharedPreferenceRepository.getBtButtonAction());
        buttonAction.getActionByImei(serverListener, ip, port, imei, protocol);
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.bt_button_action).toUpperCase());
        txtButton = findViewById(R.id.txt_button);
        txtButton.setText(uuid.isEmpty() ? getString(R.string.no_bt_button) : name);
        radioAction = findViewById(R.id.radio_action);

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.btn_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forget();
            }
        });
    }

    private void showAction(String action) {
        if (action.equals(Constants.BTN_NAME_SOS)) radioAction.check(R.id.radio_sos);
        else if (action.equals(Constants.BTN_NAME_FIRE)) radioAction.check(R.id.radio_fire);
        else if (action.equals(Constants.BTN_NAME_ASSISTANCE)) radioAction.check(R.id.radio_assistance);
    }

    /**
     * The server answers {"success":true,"rows":[…]} (or the saved row itself); its first row
     * gives the row id and the action saved there.
     */
    private void readRemote(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray rows = json.optJSONArray("rows");
            // With a rows array, the first element is read: {"rows":[{"Id":"7"}]} gives remoteId
            // "7". An empty array gives null and changes nothing. Without rows, the object itself
            // is read as the row.
            JSONObject row = rows != null ? rows.optJSONObject(0) : json;
            if (row != null && row.has("Id")) {
                remoteId = row.getString("Id");
                if (BtButtonSharedPreferenceRepository.getBtButtonAction().isEmpty()) {
                    showAction(row.optString("srb_action"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void save() {
        String action;
        // With no radio button checked, save returns early and leaves preferences, server and
        // service untouched.
        int checked = radioAction.getCheckedRadioButtonId();
        if (checked == R.id.radio_sos) action = Constants.BTN_NAME_SOS;
        else if (checked == R.id.radio_fire) action = Constants.BTN_NAME_FIRE;
        else if (checked == R.id.radio_assistance) action = Constants.BTN_NAME_ASSISTANCE;
        else return;

        BtButtonSharedPreferenceRepository.setBtButtonAction(action);
        BtButtonSharedPreferenceRepository.setBtButtonActionUuid(uuid);
        BtButtonSharedPreferenceRepository.setBtButtonName(name);
        // A null remoteId means no server row is known, so one is created; otherwise that row is
        // updated. A reply that carries an Id sets remoteId, so the next save updates instead of
        // creating.
        if (remoteId == null) {
            buttonAction.setActionFirstTimeConfiguration(serverListener, ip, port, name, action, uuid, imei, protocol);
        } else {
            buttonAction.updateActionConfiguration(serverListener, ip, port, remoteId, name, action, uuid, imei, protocol);
        }
        // A configured button needs its service running, as SplashActivity starts it at launch.
        if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
            Intent service = buttonServiceIntent();
            if (service != null) {
                // From Android O, a started service that should keep running must be started as a
                // foreground service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(service);
                else startService(service);
            }
        }
        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
    }

    private void forget() {
        // The server row is deleted only when its id is known. remoteId is cleared at once,
        // without waiting for the reply.
        if (remoteId != null) {
            buttonAction.forgetAction(serverListener, ip, port, protocol, remoteId);
            remoteId = null;
        }
        BtButtonSharedPreferenceRepository.setBtButtonAction("");
        BtButtonSharedPreferenceRepository.setBtButtonActionUuid("");
        BtButtonSharedPreferenceRepository.setBtButtonName("");
        radioAction.clearCheck();
        Intent service = buttonServiceIntent();
        if (service != null) {
            // The stop request is sent to the button service as an intent with
            // STOP_FOREGROUND_ACTION. When no button type is configured, nothing is sent.
            service.setAction(Constants.STOP_FOREGROUND_ACTION);
            startService(service);
        }
    }

    /**
     * 1 is a Flic button, 2 a V.ALRT button.
     */
    private Intent buttonServiceIntent() {
        // Any other type returns null, and then neither save nor forget starts or stops a service.
        int type = RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth();
        if (type == 1) return new Intent(getApplicationContext(), FlicButtonService.class);
        if (type == 2) return new Intent(getApplicationContext(), ValrtService.class);
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TEST_MODE is a static flag on FlicButtonService. It is set only while this screen is in
        // front and cleared in onPause, so it does not stay set after the screen leaves.
        FlicButtonService.TEST_MODE = true;
        LocalBroadcastManager.getInstance(this).registerReceiver(pressReceiver, new IntentFilter("PANIC_BUTTON_CLIKED"));
    }

    @Override
    protected void onPause() {
        FlicButtonService.TEST_MODE = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pressReceiver);
        super.onPause();
    }
}
