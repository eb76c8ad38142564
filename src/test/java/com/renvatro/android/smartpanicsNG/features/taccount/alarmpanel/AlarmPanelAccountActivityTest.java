/*
 * Tests the alarm panel entry of account 100's hub. The screen loads the panel for the account
 * from the server, then fills in the equipment name, the panel name and the detail views. A load
 * against a closed port shows a retry layout, and retry against the real port loads the panel and
 * hides that layout.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.alarmpanel;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.taccount.AccountTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AlarmPanelAccountActivityTest extends AccountTestBase {

    @Test
    public void showsTheAccountPanelWithItsPanelAndEquipmentNames() throws Exception {
        AlarmPanelAccountActivity screen = openEntry(R.string.alarm_panel, AlarmPanelAccountActivity.class);
        // The title is set at once; the equipment name arrives only after the server answers.
        assertEquals("ALARM PANEL", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        final TextView equipment = screen.findViewById(R.id.textViewEquipo);
        waitFor("the equipment name", () -> equipment.getText().toString().equals("GPRS communicator"));
        assertEquals("16-zone panel", ((TextView) screen.findViewById(R.id.textViewPanel)).getText().toString());
        List<String> shown = texts(screen.findViewById(R.id.container));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("1100000010", "Hall", "Telco A", "Telco B", "8954000000000000001")));
        // The panel request filters by pan_iidcuenta 100.
        assertEquals("[{\"property\":\"pan_iidcuenta\",\"value\":100}]", server.requests("/Rest/panel").get(0).query.get("filter"));
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void aFailedLoadOffersRetryWhichLoadsThePanel() throws Exception {
        // Takes the start intent without building the screen, so the port can be changed before
        // the first load.
        Intent start = entryIntent(R.string.alarm_panel);
        // Points connections at a closed port, so the first load fails.
        usePort(closedPort());
        AlarmPanelAccountActivity screen = Robolectric.buildActivity(AlarmPanelAccountActivity.class, start).setup().get();
        final View retry = screen.findViewById(R.id.layoutReintentar);
        waitFor("the retry button", () -> retry.getVisibility() == View.VISIBLE);

        // Points back at the stub server before retry is pressed.
        usePort(String.valueOf(server.getPort()));
        screen.findViewById(R.id.buttonReintentar).performClick();
        final TextView equipment = screen.findViewById(R.id.textViewEquipo);
        waitFor("the equipment name", () -> equipment.getText().toString().equals("GPRS communicator"));
        // A successful retry hides the retry layout.
        assertEquals(View.GONE, retry.getVisibility());
    }
}
