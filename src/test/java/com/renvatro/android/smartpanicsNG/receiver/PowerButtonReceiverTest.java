/*
 * Tests SOS by power button. After login, the alarm configuration's last value is set to 1 and
 * checkSosOnPowerButton is called, so the tracking service starts in the foreground and counts
 * screen-off broadcasts. Four presses start AlarmBackgroundService for an SOS with codes E120 and
 * R120, and three do not. A second start request must not change that count, and presses during a
 * call are ignored. press sends ACTION_SCREEN_OFF and idles the main looper, so presses follow
 * each other within any time window.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.service.impl.TrackingNewService;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class PowerButtonReceiverTest extends ServerTestBase {

    /** Power-button SOS switched on, and the app asking the tracking service to listen for it. */
    private static void powerButtonSosOn() throws Exception {
        logIn();
        // Only the last value is 1; the PIN is empty and the other numbers are 0.
        RenvaTroApplication.getAppContext().setAlarmConfiguration("", 0, 0, 0, 0, 1);
        RenvaTroApplication.getAppContext().checkSosOnPowerButton();
    }

    /**
     * A power-button press reaches the app as the screen turning off. Idling delivers each
     * broadcast at once.
     */
    private static void press() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fourPressesWithinFiveSecondsRaiseTheSos() throws Exception {
        powerButtonSosOn();
        // Runs the service that checkSosOnPowerButton requested; its notification names the
        // quick-start mode.
        TrackingNewService service = runStartedService(TrackingNewService.class);
        Notification notification = Shadows.shadowOf(service).getLastForegroundNotification();
        assertEquals("Quick start (power button): Panic", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        press();
        press();
        press();
        // Three presses are not enough: no alarm service has been requested yet.
        assertNull(peekStartedService(AlarmBackgroundService.class));
        press();
        Intent alarm = peekStartedService(AlarmBackgroundService.class);
        assertNotNull(alarm);
        assertEquals(Constants.SOS, alarm.getStringExtra(AlarmBackgroundService.ALARM));
        assertEquals("E120", alarm.getStringExtra(AlarmBackgroundService.CODE));
        assertEquals("R120", alarm.getStringExtra(AlarmBackgroundService.CANCEL_CODE));
    }

    @Test
    public void startedTwiceTheServiceStillNeedsFourPresses() throws Exception {
        powerButtonSosOn();
        RenvaTroApplication.getAppContext().checkSosOnPowerButton(); // a second request before the service runs
        // Peeks at the first start request without removing it, so it can be compared with the
        // second.
        Intent first = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        TrackingNewService service = runStartedService(TrackingNewService.class);
        Intent second = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(first.getAction(), second.getAction());
        // Delivers the second start to the same instance with start id 2, as the system would.
        service.onStartCommand(second, 0, 2);

        press();
        press();
        press();
        // If the second start added a second count for each press, three presses would already
        // count as six and raise the SOS.
        assertNull(peekStartedService(AlarmBackgroundService.class));
    }

    @Test
    public void pressesDuringACallAreIgnored() throws Exception {
        powerButtonSosOn();
        runStartedService(TrackingNewService.class);
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Off-hook means a call is in progress.
        Shadows.shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

        // Five presses, more than the four that would raise the SOS outside a call.
        for (int i = 0; i < 5; i++) press();
        assertNull(peekStartedService(AlarmBackgroundService.class));
    }
}
