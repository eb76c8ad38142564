/*
 * Robolectric tests that drive the two dialogs of the running-alarm screen against the stub
 * server. Before each test, the setup logs in and opens the alarm screen for an SOS with event
 * code E120 and cancel code R120. Each test clicks buttons and takes the dialog that opened from
 * ShadowDialog. cancelSent scans the recorded broadcasts for the alarm service's cancel action.
 * With it, the PIN test shows that a wrong PIN sends nothing and the right PIN cancels. The
 * message test follows the message from the length counter to the event the server received.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The PIN dialog and the message dialog (J77) on the running-alarm screen. */
public class DialogsTest extends ServerTestBase {

    /**
     * The screen opened in the setup, already showing a running SOS when each test starts.
     */
    private Activity alarm;

    @Before
    public void sosRunning() throws Exception {
        logIn();
        alarm = openAlarmScreen(Constants.SOS, "E120", "R120");
    }

    /**
     * Looks through every broadcast the application shadow has recorded, so a cancel sent at any
     * earlier point in the test also counts.
     */
    private boolean cancelSent() {
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (AlarmBackgroundService.CANCEL_BROADCAST.equals(i.getAction())) return true;
        }
        return false;
    }

    @Test
    public void cancellingTheAlarmAsksForThePinAndAWrongOneKeepsItRunning() {
        // Stores "4321" as the PIN the dialog checks against, so "1234" below is wrong and "4321"
        // is right.
        RenvaTroApplication.getAppContext().setAlarmConfiguration("4321", 10, 0, 0, 0, 0);
        RenvaTroApplication.getAppContext().setPinConfiguration(0, 1, 0, 0);
        alarm.findViewById(R.id.btn_cancel).performClick();
        // The latest dialog is the one that the cancel click just opened.
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.inputPin)).setText("1234");
        pin.findViewById(R.id.buttonAccept).performClick();
        // A wrong PIN only shows the error label: the dialog stays open, no cancel is broadcast
        // and the screen keeps running.
        assertEquals(View.VISIBLE, pin.findViewById(R.id.labelClaveError).getVisibility());
        assertTrue(pin.isShowing());
        assertFalse(cancelSent());
        assertFalse(alarm.isFinishing());

        ((EditText) pin.findViewById(R.id.inputPin)).setText("4321");
        pin.findViewById(R.id.buttonAccept).performClick();
        // The same dialog, which is still open, accepts the correct PIN, broadcasts the cancel and
        // closes the screen.
        assertTrue(cancelSent());
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void aMessageIsSentWithTheAlarmOnceItHasText() throws Exception {
        alarm.findViewById(R.id.btn_message).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView counter = dialog.findViewById(R.id.labelLength);
        // The counter reads "typed/250": an empty message shows 0/250 and the accept button is
        // disabled.
        assertEquals("0/250", counter.getText().toString());
        assertFalse(dialog.findViewById(R.id.buttonAccept).isEnabled());

        ((EditText) dialog.findViewById(R.id.editTextMessage)).setText("Gate open");
        // "Gate open" has 9 characters, so the counter moves to 9/250.
        assertEquals("9/250", counter.getText().toString());
        dialog.findViewById(R.id.buttonAccept).performClick();

        // The send is asynchronous, so the test waits for the confirming toast before it reads
        // what the server received.
        waitFor("the message event", () -> "Alert sent".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject event = posted("SmartPanicsAlarmHandler").get(0);
        assertEquals("Gate open", event.get("text").getAsString());
        assertEquals("E120", event.get("alarmCode").getAsString());
        // The header carries the token of the account that logIn signed in, not the app-wide one.
        assertEquals("token-ana", server.requests("SmartPanicsAlarmHandler").get(0).headers.get("Authorization"));
    }
}
