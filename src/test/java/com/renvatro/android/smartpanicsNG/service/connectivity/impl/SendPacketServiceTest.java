/*
 * With an SOS running, the tests stop the stub server and send a message from the alarm screen.
 * The event's send queue then resends it and, with SMS backup on, falls back to SMS. The first
 * test checks the SMS recipient and the text format, the empty SMS queue and the logged resends.
 * Without an SMS number, the send fails with a toast. A reader socket that accepts the connection
 * but never answers must make the socket send return false within 20 s instead of blocking.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.RecordingSmsManager;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Delivering an event (J68) through its send queue when the server does not answer: the resends,
 * then the SMS backup through the SMS queue (J70).
 */
public class SendPacketServiceTest extends ServerTestBase {

    /**
     * The alarm screen opened in the setup, on which the message dialog is opened.
     */
    private Activity alarm;

    @Before
    public void sosRunning() throws Exception {
        logIn(); // registers the receivers the splash screen registers at start (the SMS queue's among them)
        alarm = openAlarmScreen(Constants.SOS, "E120", "R120");
    }

    /**
     * The server is stopped before the click, so every HTTP attempt for the event fails.
     */
    private void sendMessageWithTheServerDown() {
        server.stop();
        alarm.findViewById(R.id.btn_message).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextMessage)).setText("Gate open");
        dialog.findViewById(R.id.buttonAccept).performClick();
    }

    @Test
    public void anEventTheServerDoesNotTakeIsResentThenSentBySms() throws Exception {
        RenvaTroApplication.getAppContext().setSMSBackupEnabled(1);
        sendMessageWithTheServerDown();

        // Polls until the recording SMS manager holds at least one text.
        waitFor("the SMS backup", () -> !RecordingSmsManager.SENT.isEmpty());
        // Takes the last text sent; each entry holds the number first and the text second.
        String[] sent = RecordingSmsManager.SENT.get(RecordingSmsManager.SENT.size() - 1);
        // The number comes from the stub's config, whose smsTel the next test blanks.
        assertEquals("1100000099", sent[0]);
        String text = sent[1];
        // The text must be an SP element with an id, then E120, a 14-digit timestamp, three zeros,
        // OFF, a number, V and the message.
        assertTrue(text, text.matches("<SP id=358766-\\d+-1/1>E120,\\d{14},0,0,0,OFF,\\d+,V,Gate open</SP>"));
        // The SMS queue is empty once the text has gone.
        assertEquals(0, RenvaTroApplication.getAppContext().getSmsQueue().getQueueSize());
        // The first attempt and three resends, each logged.
        String log = appLog(-1);
        // The remaining-resend count is logged as 2, then 1, then 0.
        for (int left = 2; left >= 0; left--) assertTrue(log.contains("Reintentos pendientes " + left + " packet"));
    }

    @Test
    public void withoutAnSmsNumberTheEventFails() throws Exception {
        RenvaTroApplication.getAppContext().setSMSBackupEnabled(1);
        // smsTel is blanked and logIn runs again, so the new login response carries the empty
        // number.
        server.object("config").addProperty("smsTel", "");
        logIn();
        sendMessageWithTheServerDown();

        waitFor("the failure", () -> "The alert could not be sent".equals(ShadowToast.getTextOfLatestToast()));
        // No text is recorded; the event ends in the failure toast.
        assertTrue(RecordingSmsManager.SENT.isEmpty());
    }

    @Test
    public void aReaderThatNeverAnswersFailsTheSocketSendInsteadOfHoldingIt() throws Exception {
        // Port 0 picks a free port on the loopback address with a backlog of 1. Nothing ever reads
        // from or writes to an accepted connection, and try-with-resources closes the socket at
        // the end.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // A login response holding only the reader's IP and port (the port as a string) points
            // the socket send at the silent socket.
            RenvaTroApplication.getAppContext().setLoginResponse(new Gson().fromJson("{\"config\":{\"readerIp\":\"127.0.0.1\",\"readerPort\":\""
                    + silent.getLocalPort() + "\"}}", LoginResponse.class), false);
            SocketSendTask task = new SocketSendTask(null, new EventPacket(null, 0, "SOS", 1, 0, "E120", IMEI,
                    "0", "0", "0", "OFF", 50, 0, "1", "", "", "", "", "V"));
            // doInBackground runs on its own thread, so a hang shows up as a timeout instead of
            // blocking the test.
            Future<Boolean> sent = Executors.newSingleThreadExecutor().submit(() -> task.doInBackground());
            // get throws TimeoutException if the task is still blocked after 20 s; false means the
            // send failed.
            assertFalse(sent.get(20, TimeUnit.SECONDS));
        }
    }
}
