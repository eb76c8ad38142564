package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Delivering an event (J68) through its send queue when the server does not answer: the resends,
 * then the SMS backup through the SMS queue (J70).
 */
public class SendPacketServiceTest extends ServerTestBase {

    private Activity alarm;

    @Before
    public void sosRunning() throws Exception {
        logIn();
        // The receivers the splash screen registers at start (the SMS queue's among them).
        RenvaTroApplication.getAppContext().registerBroadcast();
        sms().clearLastSentMultipartTextMessageParams();
        Intent intent = new Intent().putExtra("code", "E120").putExtra("cancelCode", "R120").putExtra("alarm", Constants.SOS);
        alarm = Robolectric.buildActivity(MapAlarmsActivity.class, intent).setup().get();
    }

    private void sendMessageWithTheServerDown() {
        server.stop();
        alarm.findViewById(R.id.btn_message).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextMessage)).setText("Gate open");
        dialog.findViewById(R.id.buttonAccept).performClick();
    }

    private static ShadowSmsManager sms() {
        return Shadows.shadowOf(SmsManager.getDefault());
    }

    @Test
    public void anEventTheServerDoesNotTakeIsResentThenSentBySms() throws Exception {
        RenvaTroApplication.getAppContext().setSMSBackupEnabled(1);
        sendMessageWithTheServerDown();

        waitFor("the SMS backup", () -> sms().getLastSentMultipartTextMessageParams() != null);
        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertEquals("1100000099", sent.getDestinationAddress());
        String text = String.join("", sent.getParts());
        assertTrue(text, text.matches("<SP id=358766-\\d+-1/1>E120,\\d{14},0,0,0,OFF,\\d+,V,Gate open</SP>"));
        assertEquals(0, RenvaTroApplication.getAppContext().getSmsQueue().getQueueSize());
        // The first attempt and three resends, each logged.
        String log = new Gson().toJson(new ReadWriteLog().readFromLog(-1));
        for (int left = 2; left >= 0; left--) assertTrue(log.contains("Reintentos pendientes " + left + " packet"));
    }

    @Test
    public void withoutAnSmsNumberTheEventFails() throws Exception {
        RenvaTroApplication.getAppContext().setSMSBackupEnabled(1);
        server.object("config").addProperty("smsTel", "");
        logIn();
        sendMessageWithTheServerDown();

        waitFor("the failure", () -> "The alert could not be sent".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(sms().getLastSentMultipartTextMessageParams());
    }
}
