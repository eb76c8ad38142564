/*
 * Drives the PIN screen the way the splash screen opens it. The alarm to send travels as an intent
 * extra, or arrives by a widget broadcast while the screen is open. Setup logs in and stores 4321
 * as the alarm PIN, which is why 4321 opens Home and 1234 does not. Each test builds the activity,
 * types into the PIN field, presses enter, and checks the next activity started and the extras it
 * carries.
 */
package com.renvatro.android.smartpanicsNG.features.pin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.view.CancelAlarmDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends ServerTestBase {

    @Before
    public void setUp() throws Exception {
        logIn();
        // 4321 is the PIN that the tests below enter as the right one.
        RenvaTroApplication.getAppContext().setAlarmConfiguration("4321", 10, 0, 1, 0, 0);
        RenvaTroApplication.getAppContext().setPinConfiguration(0, 0, 1, 0);
    }

    /** The PIN screen as SplashActivity opens it for a widget alarm. */
    private static LoginActivity pinScreen(Intent extras) {
        // setup() runs create, start and resume, so the screen's receivers are registered and its
        // views can be clicked.
        return Robolectric.buildActivity(LoginActivity.class, extras).setup().get();
    }

    /**
     * Fills the PIN field and presses the enter button; each call replaces the field's text.
     */
    private static void enter(LoginActivity screen, String pin) {
        ((EditText) screen.findViewById(R.id.inputPin)).setText(pin);
        screen.findViewById(R.id.buttonIngresar).performClick();
    }

    @Test
    public void rightPinOpensHomeWhereTheAlarmCountsDown() throws Exception {
        LoginActivity screen = pinScreen(new Intent().putExtra("alarm_to_send", "SOS"));
        enter(screen, "1234");
        // A wrong PIN shows the error label and leaves the screen running.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.labelClaveError).getVisibility());
        assertFalse(screen.isFinishing());
        enter(screen, "4321");
        Intent home = waitForStartedActivity(HomeActivity.class);
        assertEquals("SOS", home.getStringExtra("alarm_to_send"));
        // Building Home from the forwarded intent shows what the user sees next: a cancel
        // countdown dialog, while the map screen has not been started.
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CancelAlarmDialog);
        assertNotStarted(MapAlarmsActivity.class);
    }

    @Test
    public void alarmWithoutCountdownGoesStraightToHome() throws Exception {
        // With no_countdown set, the screen passes to Home without any PIN being typed, and both
        // extras are forwarded.
        pinScreen(new Intent().putExtra("alarm_to_send", "SOS").putExtra("no_countdown", true));
        Intent home = waitForStartedActivity(HomeActivity.class);
        assertEquals("SOS", home.getStringExtra("alarm_to_send"));
        assertTrue(home.getBooleanExtra("no_countdown", false));
    }

    @Test
    public void theWidgetAlarmReachesTheOpenScreenThroughAReceiverOnlyThisAppCanSendTo() throws Exception {
        LoginActivity screen = pinScreen(new Intent());
        int widgetReceivers = 0;
        for (ShadowApplication.Wrapper w : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(HomeActivity.WIDGET_ALARM_BROADCAST)) {
                // Masks the flags so that only the not-exported bit is compared.
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
                widgetReceivers++;
            }
        }
        // Exactly one registered receiver listens for the widget alarm action.
        assertEquals(1, widgetReceivers);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(HomeActivity.WIDGET_ALARM_BROADCAST).putExtra("alarm_to_send", "FIRE"));
        // Gives the broadcast time to be handled before the PIN is entered, so that Home receives
        // FIRE even though this screen was opened with no alarm extra.
        idle(100);
        enter(screen, "4321");
        assertEquals("FIRE", waitForStartedActivity(HomeActivity.class).getStringExtra("alarm_to_send"));
    }

    @Test
    public void cancelAsksBeforeQuitting() {
        LoginActivity screen = pinScreen(new Intent());
        screen.findViewById(R.id.buttonCancelar).performClick();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.quit_alert), Shadows.shadowOf(quit).getMessage().toString());
        // Pressing the negative button of the quit dialog keeps the PIN screen open.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(screen.isFinishing());
    }
}
