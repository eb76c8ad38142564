/*
 * Opens the vehicles tab with the server's single vehicle and taps it. It then builds the detail
 * activity from the intent the tab started, and checks the title and the labels on the pager
 * pages. waitForStartedActivity and texts come from ServerTestBase.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.detail;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A vehicle's detail (J53), opened from the vehicles list. */
public class VehicleDetailActivityTest extends ServerTestBase {

    @Test
    public void aTappedVehicleShowsItsDetails() throws Exception {
        logIn();
        Activity vehicles = openHomeEntry(1); // the Vehicles tab
        final ListView list = vehicles.findViewById(R.id.listMoviles);
        waitFor("the vehicles", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);

        // The tap only records the start request; the test builds the activity from that intent
        // itself.
        Activity detail = Robolectric.buildActivity(VehicleDetailActivity.class, waitForStartedActivity(VehicleDetailActivity.class))
                .setup().get();
        assertEquals("Van - AB123CD", ((TextView) detail.findViewById(R.id.text_title)).getText().toString());
        List<String> shown = texts(detail.findViewById(R.id.pager));
        // containsAll makes order and extra labels irrelevant; on failure, the message lists
        // everything that was shown.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Speed: 0", "Position date/time: 17/12/2026 18:40",
                "Last alarm: 10/12/2026 09:28", "Type: Van", "Brand: Ford", "Model: Transit", "Year: 2019", "Plate: AB123CD",
                "Color: White")));
    }
}
