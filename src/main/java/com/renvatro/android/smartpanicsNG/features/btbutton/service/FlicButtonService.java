/*
 * Foreground service that listens to paired buttons through the io.flic.poiclib FlicManager and
 * turns a button hold into a panic alarm. onCreate shows the persistent notification, initializes
 * FlicManager, builds one shared listener and registers a receiver for VALRT_ALARM_FINISHED.
 * onStartCommand then attaches that listener to every known button and asks any disconnected
 * button to connect. In test mode a hold is broadcast locally; otherwise, when a button action is
 * configured, the action is mapped to an alarm name and codes and the app's alarm background
 * service is started. UpdateReceiver and BootUpReceiver start the service when a button is
 * configured and Bluetooth is on.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.btbutton.SelectActionBtActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicButtonAdapter;
import io.flic.poiclib.FlicButtonListener;
import io.flic.poiclib.FlicManager;

public class FlicButtonService extends Service {

    /**
     * This flag is not set in this class. While it is true, a hold only flashes the LED and
     * broadcasts, and the ALARM_RUNNING guard is skipped.
     */
    public static boolean TEST_MODE = false;
    /**
     * Set when an alarm starts and cleared by finishedAlarmBroadcast; while it is true, non-test
     * holds are ignored.
     */
    public static boolean ALARM_RUNNING = false;
    private static final String TAG = FlicButtonService.class.getSimpleName();
    /**
     * One listener instance is shared by all buttons. unregisterButtonListener removes this same
     * object, so it has to remain the instance that was added.
     */
    private static FlicButtonListener flicButtonListener;
    /**
     * Computed once, when the class loads. Every log call below passes its first 8 and next 6
     * characters, so all entries share this value, and the string needs at least 14 characters.
     */
    static String date = ToolBox.getLogDateString();

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs first because on Android O and later a service started with
        // startForegroundService must call startForeground promptly, or the system stops it.
        showNotification();
        new ReadWriteLog().writeOnLog("flicservice onCreate", date.substring(0, 8), date.substring(8, 14), "", "", "");

        //Initialize flic manager
        FlicManager.init(getApplicationContext(), AppParams.BUTTON_APP_ID, AppParams.BUTTON_SECRET_KEY);
        setupButtonListener();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(finishedAlarmBroadcast, finishedAlarmBroadcastFilter());


    }

    private void showNotification() {

        Intent notificationIntent = new Intent(this, SelectActionBtActivity.class);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent of the same
        // identity when the notification is rebuilt.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        NotificationCompat.Builder nb = notificationHelper.getBluetoothNotificationChannel(getText(R.string.app_name).toString(),
                getText(R.string.bt_btn).toString());
        nb.setContentIntent(pendingIntent);
        Notification notification = nb.build();

        //Put this Service in a foreground state so it won't
        //readily be killed by the system
        startForeground(325, notification);
    }

    private void setupButtonListener() {

        new ReadWriteLog().writeOnLog("flicservice setupButtonListener", date.substring(0, 8), date.substring(8, 14), "", "", "");

        flicButtonListener = new FlicButtonAdapter() {
            @Override
            public void onButtonClickOrHold(FlicButton button, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isHold) {


                // Only holds trigger anything. Outside test mode, a hold while an alarm is already
                // running is dropped, so one alarm runs at a time until the alarm service ends and
                // clears the flag.
                if (isHold == false || (!FlicButtonService.TEST_MODE && FlicButtonService.ALARM_RUNNING)) {
                    new ReadWriteLog().writeOnLog("flicservice alarma not fired because isHold:" + isHold + " TEST_MODE:" + FlicButtonService.TEST_MODE + " ALARM_RUNNING" + FlicButtonService.ALARM_RUNNING, date.substring(0, 8), date.substring(8, 14), "", "", "");
                    return;
                }

                if (FlicButtonService.TEST_MODE) {

                    new ReadWriteLog().writeOnLog("flicservice click isHold y Test", date.substring(0, 8), date.substring(8, 14), "", "", "");
                    button.setLED(2, 1, 1, 2);
                    button.setLED(2, 1, 1, 2);

                    // Delivered through LocalBroadcastManager, so only receivers registered with
                    // it inside this app process receive it.
                    Intent intent = new Intent("PANIC_BUTTON_CLIKED");
                    intent.putExtra("QUEUED", wasQueued);

                    LocalBroadcastManager.getInstance(FlicButtonService.this).sendBroadcast(intent);
                    return;
                }

                new ReadWriteLog().writeOnLog("flicservice alarma", date.substring(0, 8), date.substring(8, 14), "", "", "");

                // When no button is configured, a hold does nothing beyond the log line above.
                if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                    // getBtButtonAction must return a non-null value; an empty action shows a
                    // toast instead of starting an alarm.
                    if (!BtButtonSharedPreferenceRepository.getBtButtonAction().equals("")) {

                        // Set only when an alarm starts, whose service clears it when it ends; a
                        // hold on an unconfigured button or one with no action leaves later holds
                        // free.
                        FlicButtonService.ALARM_RUNNING = true;
                        button.setLED(2, 1, 1, 2);
                        startAlertService();
                    } else {
                        Toast.makeText(FlicButtonService.this, "El botón no tiene asociada una acción.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onConnect(FlicButton button) {

                new ReadWriteLog().writeOnLog("flicservice onConnect", date.substring(0, 8), date.substring(8, 14), "", "", "");
                Log.d(TAG, String.format("Boton %s conectado", button.getName()));
            }

            @Override
            public void onDisconnect(FlicButton button, int errorCode, boolean wasDisconnectRequested) {
                // The code is turned into a label only for the log file and logcat.
                String errorDetail = getErrorDetail(errorCode);
                new ReadWriteLog().writeOnLog("flicservice onDisconnect: " + errorDetail, date.substring(0, 8), date.substring(8, 14), "", "", "");
                Log.d(TAG, String.format("Boton %s desconectado con error %s", button.getName(), errorDetail));
            }
        };
    }

    /**
     * Maps codes 0 to 9 to fixed labels. Any other code is kept in the text, so 12 gives "UNKKOWN
     * ERROR CODE 12".
     */
    private String getErrorDetail(int errorCode) {
        switch (errorCode) {
            case 0:
                return "ALREADY_SCANNING";
            case 1:
                return "BLUETOOTH_OFF";
            case 2:
                return "NO_BUTTONS_FOUND_DURING_SCAN";
            case 3:
                return "ONLY_PRIVATE_BUTTONS_FOUND";
            case 4:
                return "BUTTON_CONNECTION_TIMEOUT";
            case 5:
                return "BUTTON_VERIFY_TIMEOUT";
            case 6:
                return "INTERNET_FAILURE";
            case 7:
                return "INVALID_BUTTON_RESPONSE";
            case 8:
                return "BLUETOOTH_ERROR";
            case 9:
                return "CANCELLED";
            default:
                return "UNKKOWN ERROR CODE " + String.valueOf(errorCode);
        }
    }


    private void startAlertService() {
        // The action is read again here, so this uses the value stored at the moment of the hold.
        // An unmatched action still starts the service, with three empty strings.
        String[] alarm = getButtonAlarm(BtButtonSharedPreferenceRepository.getBtButtonAction());


        // The alarm packet is posted to the alarm handler path, with the timestamp parameter,
        // through a queue created by SendPacketService.
        JsonPostPacketSender packetSender = new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true));

        RenvaTroApplication.getAppContext().startAlarmBackgroundService(alarm[0], alarm[1], alarm[2]
                , SendPacketService.getInstance().createQueue(packetSender), RenvaTroApplication.getAppContext().getPacketid());
    }


    /**
     * The alarm a button action (BTN_NAME_*) raises: its name, code and cancel code. An action
     * that matches none of the three names gives action and both codes empty.
     */
    public static String[] getButtonAlarm(String buttonAction) {
        // buttonAction is the receiver of equals, so a null action throws instead of falling
        // through to the empty result.
        if (buttonAction.equals(Constants.BTN_NAME_SOS)) {
            return new String[]{Constants.SOS, RenvaTroApplication.getAppConfigData().getSosAlarmCode(),
                    RenvaTroApplication.getAppConfigData().getSosCancelAlarmCode()};
        } else if (buttonAction.equals(Constants.BTN_NAME_FIRE)) {
            return new String[]{Constants.FIRE, RenvaTroApplication.getAppConfigData().getFireAlarmCode(),
                    RenvaTroApplication.getAppConfigData().getFireCancelAlarmCode()};
        } else if (buttonAction.equals(Constants.BTN_NAME_ASSISTANCE)) {
            return new String[]{Constants.ASSISTANCE, RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode(),
                    RenvaTroApplication.getAppConfigData().getAssistanceCancelAlarmCode()};
        }
        return new String[]{"", "", ""};
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new ReadWriteLog().writeOnLog("flicservice onStartCommand", date.substring(0, 8), date.substring(8, 14), "", "", "");
        if (intent != null) {
            // Stopping removes the notification and ends the service; onDestroy then detaches the
            // listener and the receiver.
            if (intent.getAction() != null && intent.getAction().equals(Constants.STOP_FOREGROUND_ACTION)) {
                new ReadWriteLog().writeOnLog("flicservice onStartcommando stop fore", date.substring(0, 8), date.substring(8, 14), "", "", "");
                stopForeground(true);
                stopSelf();

            } else {
                new ReadWriteLog().writeOnLog("flicservice onstart unregister", date.substring(0, 8), date.substring(8, 14), "", "", "");
                // Removing first keeps repeated start commands from adding the same listener to a
                // button once more on each start.
                unregisterButtonListener();
                registerButtonListener();
            }

        } else {
            new ReadWriteLog().writeOnLog("flicservice intentnull", date.substring(0, 8), date.substring(8, 14), "", "", "");
            // After the system kills the process, START_STICKY restarts the service with a null
            // intent: the buttons get their listener again.
            registerButtonListener();
        }
        // START_STICKY asks the system to recreate the service after the process is killed, which
        // produces the null-intent case above.
        return START_STICKY;
    }

    private final BroadcastReceiver finishedAlarmBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the flag reopens the hold guard in onButtonClickOrHold, so the next hold
            // can start an alarm.
            if (intent.getAction().equals("VALRT_ALARM_FINISHED")) {
                ALARM_RUNNING = false;
            }

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are detached from every known button before the receiver registered in
        // onCreate is released.
        unregisterButtonListener();
        unregisterReceiver(finishedAlarmBroadcast);
    }

    private static IntentFilter finishedAlarmBroadcastFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("VALRT_ALARM_FINISHED");
        return intentFilter;
    }


    private void registerButtonListener() {

        new ReadWriteLog().writeOnLog("flicservice registerButtonListener", date.substring(0, 8), date.substring(8, 14), "", "", "");
        // Each known button gets the listener whatever its state, but only a disconnected button
        // is asked to connect. A connect failure is logged, and the loop goes on to the remaining
        // buttons.
        for (FlicButton button : FlicManager.getManager().getKnownButtons()) {

            button.addEventListener(flicButtonListener);
            int state = button.getConnectionState();
            if (state == FlicButton.STATE_CONNECTED) {

                new ReadWriteLog().writeOnLog(String.format("Registrando listener para boton %s con estado actual: conectado", button.getName()), date.substring(0, 8), date.substring(8, 14), "", "", "");
                Log.d(TAG, String.format("Registrando listener para boton %s con estado actual: conectado", button.getName()));
            } else if (state == FlicButton.STATE_CONNECTING) {

                new ReadWriteLog().writeOnLog(String.format("Registrando listener para boton %s con estado actual: conectando", button.getName()), date.substring(0, 8), date.substring(8, 14), "", "", "");
                Log.d(TAG, String.format("Registrando listener para boton %s con estado actual: conectando", button.getName()));
            } else if (state == FlicButton.STATE_DISCONNECTED) {
                new ReadWriteLog().writeOnLog(String.format("Registrando listener para boton %s con estado actual: desconectado", button.getName()), date.substring(0, 8), date.substring(8, 14), "", "", "");
                Log.d(TAG, String.format("Registrando listener para boton %s con estado actual: desconectado", button.getName()));

                try {
                    button.connect();
                    new ReadWriteLog().writeOnLog("flicservice button.connect", date.substring(0, 8), date.substring(8, 14), "", "", "");
                } catch (Exception e) {
                    String errorm = e.getMessage();
                    new ReadWriteLog().writeOnLog("flicservice button.connect:" + errorm, date.substring(0, 8), date.substring(8, 14), "", "", "");
                }

            }
        }

    }


    private void unregisterButtonListener() {
        for (FlicButton button : FlicManager.getManager().getKnownButtons()) {
            // The address is read only for the log line.
            String bdAddr = button.getBdAddr();
            new ReadWriteLog().writeOnLog("flicservice unreg btn " + bdAddr, date.substring(0, 8), date.substring(8, 14), "", "", "");
            button.removeEventListener(flicButtonListener);
        }
    }

    /**
     * Starts the service only when a panic button is configured, a Bluetooth adapter exists and it
     * is enabled; otherwise it does nothing. On O and later startForegroundService is used, which
     * showNotification satisfies in onCreate.
     */
    public static class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    if (adapter.isEnabled()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            Intent i = new Intent(context, FlicButtonService.class);
                            context.startForegroundService(i);
                        } else {
                            Intent i = new Intent(context, FlicButtonService.class);
                            context.startService(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same checks and start path as UpdateReceiver.
     */
    public static class BootUpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    if (adapter.isEnabled()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            Intent i = new Intent(context, FlicButtonService.class);
                            context.startForegroundService(i);
                        } else {
                            Intent i = new Intent(context, FlicButtonService.class);
                            context.startService(i);
                        }
                    }
                }
            }
        }
    }
}
