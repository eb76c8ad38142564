/*
 * Checks the Home alerts screen (entry 3) for a logged-in user. Only the first two alert slots
 * show: a robbery alert and a dealer page, and slots 3 and 12 stay hidden. A click on the alert
 * opens the compose screen with its name and code. A long click on the dealer page opens a web
 * view at the test server's landing URL.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.alerts;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.features.home.activities.FragmentHolderActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class AlertsFragmentTest extends ServerTestBase {

    @Test
    public void showsTheDealersAlertsAndOpensTheComposeScreenOrThePage() throws Exception {
        logIn();
        // The Home "Alerts" entry.
        FragmentHolderActivity activity = openHomeEntry(3);
        ViewGroup robbery = activity.findViewById(R.id.option1);
        ViewGroup dealerPage = activity.findViewById(R.id.option2);
        assertEquals(Arrays.asList("Robbery"), texts(robbery));
        assertEquals(Arrays.asList("Dealer page"), texts(dealerPage));
        assertEquals(View.GONE, activity.findViewById(R.id.option3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.option12).getVisibility());

        // A plain click on the alert's first child is what starts the compose screen.
        robbery.getChildAt(0).performClick();
        Intent compose = waitForStartedActivity(AlertaComposeActivity.class);
        assertEquals("Robbery", compose.getStringExtra(AlertaComposeActivity.EXTRA_NAME));
        assertEquals("E130", compose.getStringExtra(AlertaComposeActivity.EXTRA_ALERT_CODE));

        // The dealer page opens on a long click, not a plain one.
        dealerPage.getChildAt(0).performLongClick();
        Intent page = waitForStartedActivity(ShowWebViewActivity.class);
        assertEquals("act_my_alerts", page.getStringExtra("from_activity"));
        // The URL is built from the test server's base, so it follows whatever port that server
        // uses.
        assertEquals(server.base() + "/landing", page.getStringExtra("EXTRA_URL"));
    }
}
