/*
 * Handles a scheduled broadcast that reconnects the Bluetooth panic button when
 * ValrtService.MUST_RECONNECT is set. It logs the attempt and reads the stored device address from
 * BtButtonSharedPreferenceRepository. It then asks the BluetoothLeHelper singleton to initialize
 * and connect. When no reconnect is needed, it only writes a debug line.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtService;
import com.renvatro.android.smartpanicsNG.features.btbutton.utils.BluetoothLeHelper;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BTAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        Log.d("BTAlarm", "Executed.");
        if (ValrtService.MUST_RECONNECT) {
            // A 14-character stamp: chars 0–8 hold the date and chars 8–14 the time, which become
            // the separate date and time arguments of writeOnLog.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            String currentDateStr = dateFormat.format(new Date());

            ReadWriteLog readWriteLog = new ReadWriteLog();

            readWriteLog.writeOnLog("BTAlarm", currentDateStr.substring(0, 8), currentDateStr.substring(8, 14), "MUST_RECONNECT_1", "BTAlarm", "", "");

            String uuid = BtButtonSharedPreferenceRepository.getBtButtonActionUuid();
            // An empty stored address means no button has been paired, so no connection is
            // attempted.
            if (!uuid.equals("")) {
                readWriteLog.writeOnLog("BTAlarm", currentDateStr.substring(0, 8), currentDateStr.substring(8, 14), "MUST_RECONNECT_2 " + uuid, "BTAlarm", "", "");
                Log.d("BTAlarm", "Trying to connect to device: " + uuid + " | " + BtButtonSharedPreferenceRepository.getBtButtonName());
                BluetoothLeHelper mBluetoothLeHelper = BluetoothLeHelper.getInstance(appContext);
                // Short-circuit order matters: connect() runs only after initialize() succeeds. A
                // failure in either step shows the same not-supported toast.
                if (!mBluetoothLeHelper.initialize() || !mBluetoothLeHelper.connect(uuid)) {
                    Toast.makeText(appContext, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Log.d("BTAlarm", "BT Reconnect NOT NEEDED");
        }
    }

}
