/*
 * Tests InboxActivity against the test server's message and event rows. Each test logs in first;
 * open() builds the activity and waits for its two rows, messages 31 and 32. The tests tap rows,
 * archive, stop the server, or set a pending push message. They then check the started intents,
 * the toasts, and the Status sent in PUT bodies to /rest/message/<id>, read with lastBody.
 */
package com.renvatro.android.smartpanicsNG.features.inbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail.IamHereDetailActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.model.Evento;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.MessageEntity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class InboxActivityTest extends ServerTestBase {

    /**
     * Set by open() or directly by the failed-load test, and read by bold() and the assertions.
     */
    private InboxActivity activity;
    private ListView list;

    @Before
    public void login() throws Exception {
        logIn();
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(InboxActivity.class).setup().get();
        list = activity.findViewById(R.id.listInbox);
        // Exactly two rows are expected: the unread event message 31 and the read plain message
        // 32.
        waitFor("the inbox rows", () -> list.getChildCount() == 2);
    }

    private boolean bold(int row) {
        // An unread row draws its name label in bold.
        return ((TextView) list.getChildAt(row).findViewById(R.id.labelName)).getTypeface().getStyle() == Typeface.BOLD;
    }

    private JsonObject lastBody(String path) {
        // Takes the last PUT, so a later write to the same message wins over an earlier one.
        List<JsonObject> puts = bodies("PUT", path);
        return puts.get(puts.size() - 1);
    }

    @Test
    public void anUnreadEventMessageIsMarkedReadAndOpensTheEventAPlainOneOpensTheMessage() throws Exception {
        open();
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("Panic", "Monitoring center", "Test Dealer")));
        assertTrue(bold(0));
        assertFalse(bold(1));

        // Position 0 with id 31 is the unread message linked to an event.
        list.performItemClick(list.getChildAt(0), 0, 31);
        Intent detail = waitForStartedActivity(IamHereDetailActivity.class);
        assertEquals("We received your panic alarm; a patrol is on its way.", detail.getStringExtra("EXTRA_MESSAGE"));
        assertEquals("41", ((Evento) detail.getParcelableExtra("EXTRA_EVENTO")).getId());
        // Status "1" marks the message read, and this happens only after the event was found.
        assertEquals("1", lastBody("/rest/message/31").get("Status").getAsString());
        // The row, drawn again in the same (recycled) view, now shows as read.
        waitFor("the row drawn as read", () -> !bold(0));

        // Message 32 is already read, so opening it sends no PUT.
        list.performItemClick(list.getChildAt(1), 1, 32);
        Intent message = waitForStartedActivity(InboxMessageActivity.class);
        assertEquals("32", ((MessageEntity) message.getSerializableExtra("EXTRA_MESSAGE")).getId());
        assertEquals(0, server.requests("/rest/message/32").size());
    }

    @Test
    public void archivesTheSelectedMessagesOnlyAfterConfirming() throws Exception {
        open();
        // With nothing selected, archive shows no confirmation dialog.
        activity.findViewById(R.id.inbox_button_archive).performClick();
        // Runs the work posted to the main looper, so any dialog would exist before the check.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.inbox_button_select_all).performClick();
        activity.findViewById(R.id.inbox_button_archive).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the archive toast", () -> "Messages deleted".equals(ShadowToast.getTextOfLatestToast()));
        // Archiving sends Status "2" for each selected message and empties the list.
        assertEquals("2", lastBody("/rest/message/31").get("Status").getAsString());
        assertEquals("2", lastBody("/rest/message/32").get("Status").getAsString());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void anEventTheServerNoLongerHasShowsTheEventError() throws Exception {
        // Removes the event row so that the event lookup fails; the failure toast appears, nothing
        // opens, and no read mark is sent.
        server.rows("evento").remove(0);
        open();
        list.performItemClick(list.getChildAt(0), 0, 31);
        waitFor("the error toast", () -> "Could not load the event".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals(0, server.requests("/rest/message/31").size());
    }

    @Test
    public void aFailedLoadOffersRetryAndAFailedSwipeOnlyToasts() throws Exception {
        int port = server.getPort();
        // The server is stopped before the activity opens, so the first load fails; it is
        // restarted on the same port so the client reaches it again.
        server.stop();
        activity = Robolectric.buildActivity(InboxActivity.class).setup().get();
        list = activity.findViewById(R.id.listInbox);
        View retry = activity.findViewById(R.id.view_retry);
        waitFor("the retry view", () -> retry.getVisibility() == View.VISIBLE);
        server.start(port);
        activity.findViewById(R.id.btn_retry).performClick();
        waitFor("the inbox rows", () -> list.getChildCount() == 2);
        assertEquals(View.GONE, retry.getVisibility());

        server.stop();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        // Sets the spinner and calls the private listener as a swipe would. A failed refresh only
        // toasts: the spinner stops, retry stays hidden and the old rows remain.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor("the connection toast", () -> activity.getString(R.string.connection_error_android).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swipe.isRefreshing());
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void aReadMarkTheServerRefusesLeavesTheMessageUnreadAndOpensNothing() throws Exception {
        open();
        // Removes the message row so that the server refuses the read mark. The row keeps status
        // "0" and nothing opens.
        server.rows("message").remove(0);
        list.performItemClick(list.getChildAt(0), 0, 31);
        waitFor("the error toast", () -> activity.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", ((MessageEntity) list.getAdapter().getItem(0)).getStatus());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theMessageOfATappedPushOpensByItself() throws Exception {
        // Sets a pending push message id before opening. The activity opens message 32 by itself
        // and clears the pending id.
        RenvaTroApplication.getAppContext().setPendingInboxMessage("32");
        open();
        Intent message = waitForStartedActivity(InboxMessageActivity.class);
        assertEquals("Remember to test your panic button every month.", ((MessageEntity) message.getSerializableExtra("EXTRA_MESSAGE")).getBody());
        assertNull(RenvaTroApplication.getAppContext().getPendingInboxMessage());
    }
}
