package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.features.btbutton.utils.BluetoothLeHelper;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

/**
 * Foreground service for the BLE (V.ALRT) panic button, the counterpart of FlicButtonService: it
 * keeps the link to the saved button and raises the button's configured alarm on a press. When
 * the link drops it sets MUST_RECONNECT, and BTAlarmReceiver retries every 15 minutes.
 */
public class ValrtService extends Service implements BluetoothLeHelper.ButtonListener {

    public static boolean MUST_RECONNECT = false;

    @Override
    public void onCreate() {
        super.onCreate();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, SelectActionBtActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder nb = new NotificationHelper(getApplicationContext()).getBluetoothNotificationChannel(
                getText(R.string.app_name).toString(), getText(R.string.bt_btn).toString());
        nb.setContentIntent(pendingIntent);
        startForeground(326, nb.build());
        BluetoothLeHelper.getInstance(this).setListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && Constants.STOP_FOREGROUND_ACTION.equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        BluetoothLeHelper helper = BluetoothLeHelper.getInstance(this);
        MUST_RECONNECT = !helper.initialize() || !helper.connect(BtButtonSharedPreferenceRepository.getBtButtonActionUuid());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        BluetoothLeHelper helper = BluetoothLeHelper.getInstance(this);
        helper.setListener(null);
        helper.close();
        MUST_RECONNECT = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDisconnected() {
        MUST_RECONNECT = true;
    }

    /**
     * Starts the alarm named by the stored button action, as FlicButtonService does. While the
     * button screen is open (TEST_MODE) a press is only reported to it, with the Flic's
     * "PANIC_BUTTON_CLIKED". Like a Flic hold, a press while an alarm runs is dropped
     * (AlarmBackgroundService clears ALARM_RUNNING).
     */
    @Override
    public void onButtonPressed() {
        MUST_RECONNECT = false;
        if (FlicButtonService.TEST_MODE) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("PANIC_BUTTON_CLIKED"));
            return;
        }
        if (FlicButtonService.ALARM_RUNNING) {
            return;
        }
        String[] alarm = FlicButtonService.getButtonAlarm(BtButtonSharedPreferenceRepository.getBtButtonAction());
        if (alarm[0].isEmpty()) {
            new ReadWriteLog().writeOnLog("valrtservice press without action");
            return;
        }
        FlicButtonService.ALARM_RUNNING = true;
        new ReadWriteLog().logClickAlarm(alarm[0], alarm[1], "");
        RenvaTroApplication.getAppContext().startAlarmBackgroundService(alarm[0], alarm[1], alarm[2]);
    }
}
