/*
 * Opens the polls list against the stub server after logging in. One test uses the base device and
 * expects its single open poll; tapping that poll must open the web view on the server's form
 * page. The other switches the global IMEI to a device with no open polls and expects the empty
 * state with retry visible. Both wait for the asynchronous load before asserting.
 */
package com.renvatro.android.smartpanicsNG.features.polls;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PollsActivityTest extends ServerTestBase {

    @Before
    public void login() throws Exception {
        logIn();
    }

    @Test
    public void listsTheOpenPollAndOpensItsPageInTheWebView() throws Exception {
        PollsActivity activity = Robolectric.buildActivity(PollsActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.listPolls);
        // Waits for the adapter and for a laid-out row, because the list fills after the server
        // answers.
        waitFor("the polls", () -> list.getAdapter() != null && list.getChildCount() > 0);
        // Only the unanswered poll of this device.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("Service survey"));
        // The loading view is hidden once the list has arrived.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());

        list.getChildAt(0).performClick();
        Intent web = waitForStartedActivity(ShowWebViewActivity.class);
        // The form URL is built from the server base, poll id 7, the device IMEI and the logged-in
        // user's token.
        assertEquals("act_polls", web.getStringExtra("from_activity"));
        // The poll's form on the server, for this device and user.
        assertEquals(server.base() + "/handler/EncuestaHTML?Id=7&imei=" + IMEI + "&oauth_token=token-ana", web.getStringExtra("EXTRA_URL"));
    }

    @Test
    public void aDeviceWithoutOpenPollsSeesNoPollsAndRetry() throws Exception {
        // Changes the IMEI before the activity is built, so the first search already uses this
        // device.
        RenvaTroApplication.getAppGlobalData().setImei("356938035643809");
        PollsActivity activity = Robolectric.buildActivity(PollsActivity.class).setup().get();
        final View noPolls = activity.findViewById(R.id.tvNoPolls);
        // Waits for both conditions, since the empty label can appear before loading is hidden.
        waitFor("the empty answer", () -> noPolls.getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_retry).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listPolls).getVisibility());
        // The empty answer came from a single search request.
        assertEquals(1, server.requests("p_encuesta_respondidasSearch").size());
    }
}
