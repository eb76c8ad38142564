/*
 * Turns rapid power-button broadcasts into an SOS alarm when power-button SOS is enabled and the
 * home panic button is visible. The press count and the start time of the current sequence are
 * kept in the POWER_BUTTON shared preferences, so the count survives across separate broadcasts.
 * When a sequence reaches its trigger press, it resets that state, logs, vibrates and starts the
 * alarm background service with a packet queue posting to the alarm handler.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.Date;

public class PowerButtonReceiver extends BroadcastReceiver {
    private final String TAG = "PowerButtonReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "Received ");
        if (RenvaTroApplication.getAppGlobalData().getSosOnPowerButton() != 0 && RenvaTroApplication.getAppConfigData().getBtnHomePanicoVisible() == 1) {
            TelephonyManager callManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int callState = callManager.getCallState();
            // Any non-idle call state (ringing or off-hook) stops processing without touching the
            // stored count.
            if(callState != TelephonyManager.CALL_STATE_IDLE)
                return; //no emergency if call in progress

            Date d = new Date();
            int count;
            // The window is measured from the stored sequence start, which is updated only when a
            // sequence begins, so all presses must come within 5000 ms of the first. Trace: the
            // first press at t (stored time 0, so far outside) saves count 1 and time t. Presses
            // at t+1s and t+2s store counts 2 and 3. A fourth press before t+5s sees previousCount
            // 3 and fires.
            if (d.getTime() - (getPowerVolumeEvent().getTime()) < 5000) {
                int previousCount = getPowerEventCount();
                count = previousCount + 1;
                Log.d(TAG, "Count: " + count);
                Log.d(TAG, "Diff date: " + (d.getTime() - getPowerVolumeEvent().getTime()));
                // A zero count inside the window is treated as the start of a new sequence, so its
                // time is re-stamped.
                if (previousCount == 0) {
                    savePowerVolumeEvent(d);
                    savePowerEventCount(count);
                } else {
                    if (previousCount >= 3) {

                        savePowerEventCount(0);
                        // Resetting the time to epoch 0 guarantees the next press falls outside
                        // the window and starts a fresh count of 1.
                        savePowerVolumeEvent(new Date(0));

                        Log.d(TAG, "Launching app");

                        String dateStr = ToolBox.getLogDateString();

                        ReadWriteLog readWriteLog = new ReadWriteLog();
                        readWriteLog.writeOnLog("User started SOS with Power button", dateStr.substring(0, 8), dateStr.substring(8, 14), "", "", "");

                        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        long[] pattern = {0, 300, 100, 500, 100};
                        // Timings in ms: wait 0, vibrate 300, pause 100, vibrate 500, pause 100;
                        // -1 plays the pattern once without repeating.
                        v.vibrate(pattern, -1);

                        new Handler().postDelayed(new Runnable() {

                            public void run() {

                            }
                        }, 2000);

                        // Sends the SOS with the configured alarm and cancel codes. The queue
                        // posts to the alarm handler path plus a timestamp query parameter, using
                        // the app's current packet id.
                        RenvaTroApplication.getAppContext().startAlarmBackgroundService(
                                Constants.SOS,
                                RenvaTroApplication.getAppConfigData().getSosAlarmCode(),
                                RenvaTroApplication.getAppConfigData().getSosCancelAlarmCode(),
                                SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true))),
                                RenvaTroApplication.getAppContext().getPacketid());
                    } else {
                        // Still below the trigger, so only the count advances; the sequence start
                        // time stays unchanged.
                        savePowerEventCount(count);
                    }
                }
            } else {
                // Outside the window, including the very first press, this press starts a new
                // sequence with count 1.
                count = 1;
                Log.d(TAG, "Count: " + count);
                savePowerEventCount(count);
                savePowerVolumeEvent(d);
            }
        }
    }

    /**
     * All helpers use the same POWER_BUTTON file. commit() writes synchronously, so the next
     * broadcast reads the updated values.
     */
    void savePowerVolumeEvent(Date d) {
        SharedPreferences pref = RenvaTroApplication.getAppContext().getSharedPreferences(
                "POWER_BUTTON", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong("lastEvent", d.getTime());
        edit.commit();
    }

    void savePowerEventCount(int count) {
        SharedPreferences pref = RenvaTroApplication.getAppContext().getSharedPreferences(
                "POWER_BUTTON", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("count", count);
        edit.commit();
    }

    int getPowerEventCount() {
        SharedPreferences pref = RenvaTroApplication.getAppContext().getSharedPreferences(
                "POWER_BUTTON", Context.MODE_PRIVATE);
        return pref.getInt("count", 0);
    }

    Date getPowerVolumeEvent() {
        SharedPreferences pref = RenvaTroApplication.getAppContext().getSharedPreferences(
                "POWER_BUTTON", Context.MODE_PRIVATE);
        // A default of 0 yields the epoch, so with no stored event the first press is always
        // outside the 5-second window.
        long lastEvent = pref.getLong("lastEvent", 0);
        return new Date(lastEvent);
    }
}
