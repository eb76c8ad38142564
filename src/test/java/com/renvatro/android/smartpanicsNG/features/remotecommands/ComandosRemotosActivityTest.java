/*
 * Tests the remote commands screen, whose two fragment tabs list the commands that can be sent and
 * the history of commands already sent for account 100. A tap on a command opens a confirmation
 * dialog, and its positive button posts the command to the stub server. A rebuilt screen then
 * shows the new entry as pending. When the port points nowhere, the send fails, an error dialog
 * appears and the loading view is hidden.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados.ComandosEnviadosFragment;
import com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos.EnviarComandosRemotosFragment;
import com.renvatro.android.smartpanicsNG.features.taccount.AccountTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.MonitoringServer;

import static org.junit.Assert.assertEquals;

public class ComandosRemotosActivityTest extends AccountTestBase {

    /**
     * Finds the tab fragment by class and takes its list_comandos RecyclerView; both tabs use the
     * same view id.
     */
    private static RecyclerView list(ComandosRemotosActivity screen, Class<? extends androidx.fragment.app.Fragment> tab) {
        return fragment(screen, tab).getView().findViewById(R.id.list_comandos);
    }

    /** Taps the command row and confirms with Send. */
    private static void send(RecyclerView commands, int row, String question) {
        // Tapping a row opens a confirmation dialog whose message must match the question given.
        commands.getChildAt(row).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so the confirmed send starts before the caller waits.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendsTheConfirmedCommandWhichTheHistoryThenListsAsPending() throws Exception {
        ComandosRemotosActivity screen = openEntry(R.string.remote_commands, ComandosRemotosActivity.class);
        final RecyclerView commands = list(screen, EnviarComandosRemotosFragment.class);
        final RecyclerView sent = list(screen, ComandosEnviadosFragment.class);
        // Both tabs load separately, so the wait covers two command rows and one history row.
        waitFor("the commands", () -> commands.getChildCount() == 2 && sent.getChildCount() == 1);
        assertEquals(Arrays.asList("Arm", "Disarm"), texts(commands));
        // The existing history row reads date, command name and status.
        assertEquals(Arrays.asList("2026-12-08 22:14:30", "Arm", "Cancelled"), texts(sent));

        send(commands, 1, "Send command Disarm?");
        waitFor("the confirmation", () -> "Command sent".equals(ShadowToast.getTextOfLatestToast()));
        // The first request to /enviarComando is the one sent by the confirmation.
        MonitoringServer.Request post = server.requests("/enviarComando").get(0);
        assertEquals("100", post.query.get("cuentaId"));
        // Row 1 is Disarm, so the body carries id 2 and name Disarm as JSON.
        assertEquals("{\"id\":2,\"name\":\"Disarm\"}", post.bodyText());

        // A new instance built from the same intent loads the history again, now with the sent
        // command.
        ComandosRemotosActivity again = Robolectric.buildActivity(ComandosRemotosActivity.class, screen.getIntent()).setup().get();
        final RecyclerView history = list(again, ComandosEnviadosFragment.class);
        waitFor("the history", () -> history.getChildCount() == 2);
        // Skips the first text of the second row and checks name and status: Disarm, Pending.
        assertEquals(Arrays.asList("Disarm", "Pending"), texts(history.getChildAt(1)).subList(1, 3));
    }

    @Test
    public void aCommandTheServerDoesNotTakeShowsTheErrorDialog() throws Exception {
        ComandosRemotosActivity screen = openEntry(R.string.remote_commands, ComandosRemotosActivity.class);
        final RecyclerView commands = list(screen, EnviarComandosRemotosFragment.class);
        waitFor("the commands", () -> commands.getChildCount() == 2);
        // Points connections at a closed port, so the send fails after the command list has
        // already loaded.
        usePort(closedPort());

        send(commands, 0, "Send command Arm?");
        // Checks for the message view before reading its texts, because the latest dialog may
        // still be the confirmation.
        waitFor("the error", () -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && texts(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).contains("The command could not be sent"));
        // The loading view is hidden again after the failure.
        assertEquals(View.GONE, fragment(screen, EnviarComandosRemotosFragment.class).getView().findViewById(R.id.view_loading).getVisibility());
    }
}
