/*
 * Tests the settings test screen, which shows the address and speed of the current position and
 * sends a TEST alarm when its button is pressed. Fixes come from gpsFix, and the address comes
 * back from the stub server. One test holds the server's lock so that a second, nearby fix arrives
 * before the address answer. Another clears the connection data so that the test button fails at
 * once.
 */
package com.renvatro.android.smartpanicsNG.features.settings.test;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTestActivityTest extends ServerTestBase {

    @Test
    public void theTestButtonSendsATestAlarmFromHere() throws Exception {
        logIn();
        final SettingsTestActivity screen = Robolectric.buildActivity(SettingsTestActivity.class).setup().get();
        // First fix; the address shown for these coordinates is the stub server's answer, which
        // contains Obelisco.
        gpsFix(-34.6037, -58.3816, 12);
        waitFor("the address", () -> texts(screen.findViewById(R.id.textView)).toString().contains("Obelisco"));
        idle(3000); // the screen follows the position while it is open
        // Speed 2.5 is shown as 9.00 km/h, 2.5 × 3.6.
        gpsFix(-34.6037, -58.3816, 12, 2.5f);
        assertTrue(texts(screen.findViewById(R.id.textView)).toString().contains("9.00 km/h"));

        screen.findViewById(R.id.buttonTest).performClick();
        waitFor("the test event", () -> "Login OK".equals(ShadowToast.getTextOfLatestToast()));
        // The first event posted to the alarm handler must be TEST with code E601 and the fix's
        // latitude.
        JsonObject event = posted("SmartPanicsAlarmHandler").get(0);
        assertEquals("TEST", event.get("event").getAsString());
        assertEquals("E601", event.get("alarmCode").getAsString());
        assertEquals("-34.6037", event.get("latitude").getAsString());
        assertEquals(2, server.requests("/login").size()); // the test logs in again before sending
    }

    @Test
    public void aFixCloseByKeepsTheAddressLookupGoing() throws Exception {
        logIn();
        final SettingsTestActivity screen = Robolectric.buildActivity(SettingsTestActivity.class).setup().get();
        synchronized (server) { // the address answer waits until the next fix is in
            gpsFix(-34.6037, -58.3816, 12);
            idle(3000);
            // A second fix a ten-thousandth of a degree away, at speed 0, arrives while the
            // address answer is still held; the address must still appear afterwards.
            gpsFix(-34.6038, -58.3816, 12, 0f);
        }
        waitFor("the address", () -> texts(screen.findViewById(R.id.textView)).toString().contains("Obelisco"));
    }

    @Test
    public void withoutAServerTheTestButtonSaysSoAndStopsLoading() throws Exception {
        logIn();
        SettingsTestActivity screen = Robolectric.buildActivity(SettingsTestActivity.class).setup().get();
        // Cleared after the screen opened, so only the button's login attempt lacks connection
        // data.
        RenvaTroApplication.getAppContext().clearConnectionData();
        screen.findViewById(R.id.buttonTest).performClick();
        assertEquals(string(R.string.login_error), ShadowToast.getTextOfLatestToast());
        // The loading dialog is closed when the login error is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
