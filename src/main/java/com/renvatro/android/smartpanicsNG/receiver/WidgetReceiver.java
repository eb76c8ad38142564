package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

public class WidgetReceiver extends BroadcastReceiver {

    /**
     * Action strings the widget sends; onReceive compares against them, and any action matching
     * none of them is handled as I_AM_HERE.
     */
    public static final String SOS_INTENT = "com.renvatro.android.myalomra.action.SmartPanicsSosIntent";
    public static final String SOS_TIMER_INTENT = "com.renvatro.android.myalomra.action.SmartPanicsSosTimerIntent";
    public static final String FIRE_INTENT = "com.renvatro.android.myalomra.action.SmartPanicsFireIntent";
    public static final String ASSISTANCE_INTENT = "com.renvatro.android.myalomra.action.SmartPanicsAssistanceIntent";
    public static final String I_AM_HERE_INTENT = "com.renvatro.android.myalomra.action.SmartPanicsIamHereIntent";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("Widget", "broadcast recibido");

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Vibrates before the server check, so the user feels the tap even when the alarm is then
        // refused.
        v.vibrate(500);

        if (RenvaTroApplication.getAppServerData().getIp() == null) {
            Toast.makeText(context, context.getText(R.string.login_error), Toast.LENGTH_LONG).show();
        } else {
            if (intent.getAction().equals(SOS_INTENT)) {
                launchAlarm(context, Constants.SOS);
            } else if (intent.getAction().equals(SOS_TIMER_INTENT)) {
                launchAlarm(context, Constants.SOS_TIMER);
            } else if (intent.getAction().equals(FIRE_INTENT)) {
                launchAlarm(context, Constants.FIRE);
            } else if (intent.getAction().equals(ASSISTANCE_INTENT)) {
                launchAlarm(context, Constants.ASSISTANCE);
            } else {
                // Fallback branch: every unmatched action, not just I_AM_HERE_INTENT, ends up
                // here.
                launchAlarm(context, Constants.I_AM_HERE);
            }
        }
    }

    private void launchAlarm(final Context context, final String alarmName) {
        ToolBox.getLogDateString();
        ReadWriteLog readWriteLog = new ReadWriteLog();

        // Fire and assistance log the configured button name when it is non-empty, else the
        // constant. SOS and SOS timer both log the SOS alarm code. I_AM_HERE logs nothing here.
        if (alarmName.equals(Constants.FIRE)) {
            if (!RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")) {
                readWriteLog.logWidgetClickAlarm(RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre(), RenvaTroApplication.getAppConfigData().getFireAlarmCode(), "");
            } else {
                readWriteLog.logWidgetClickAlarm(Constants.FIRE, RenvaTroApplication.getAppConfigData().getFireAlarmCode(), "");
            }
        } else if (alarmName.equals(Constants.ASSISTANCE)) {
            if (!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")) {
                readWriteLog.logWidgetClickAlarm(RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre(), RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode(), "");
            } else {
                readWriteLog.logWidgetClickAlarm(Constants.ASSISTANCE, RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode(), "");
            }
        } else if (alarmName.equals(Constants.SOS)) {
            readWriteLog.logWidgetClickAlarm(Constants.SOS, RenvaTroApplication.getAppConfigData().getSosAlarmCode(), "");
        } else if (alarmName.equals(Constants.SOS_TIMER)) {
            readWriteLog.logWidgetClickAlarm(Constants.SOS_TIMER, RenvaTroApplication.getAppConfigData().getSosAlarmCode(), "");
        }

        // Cleared before the screen launches, so the flag is false while the new alarm is being
        // handled.
        RenvaTroApplication.getAppContext().setEventProcessed(false);
        // Receivers have no activity task, so FLAG_ACTIVITY_NEW_TASK is required to start an
        // activity from this context. The launcher action and category make SplashActivity open
        // like a normal app start, carrying the alarm name in alarm_to_send.
        if (alarmName.equals(Constants.FIRE) || alarmName.equals(Constants.ASSISTANCE) || alarmName.equals(Constants.SOS) || alarmName.equals(Constants.SOS_TIMER)) {
            Intent intent = new Intent(RenvaTroApplication.getAppContext(), SplashActivity.class);
            intent.putExtra("alarm_to_send", alarmName);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(RenvaTroApplication.getAppContext(), AlertaComposeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_NAME", context.getString(R.string.here_i_am));
            intent.putExtra("EXTRA_ALERT_CODE", "SPEA");
            intent.putExtra("EXTRA_IS_ESTOY_AQUI", true);
            context.startActivity(intent);
        }
        // Posted on the looper of the thread running onReceive, the main thread. It fires one
        // second later, after onReceive has returned, and runs for both branches with the same
        // alarm_to_send extra.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent serviceIntent = new Intent("com.renvatro.android.myalomra.WIDGET_ALARM_BROADCAST");
                serviceIntent.putExtra("alarm_to_send", alarmName);
                context.sendBroadcast(serviceIntent);
            }
        }, 1000);
    }
}
