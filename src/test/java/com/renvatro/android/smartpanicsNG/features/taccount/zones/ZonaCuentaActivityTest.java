/*
 * Checks that the zones screen lists each zone's number and name, two rows here, and that it asks
 * for them with a limit of 200.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.zones;

import android.widget.ListView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.taccount.AccountTestBase;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ZonaCuentaActivityTest extends AccountTestBase {

    @Test
    public void listsTheAccountZonesWithoutPartitionsOrThePanel() throws Exception {
        ZonaCuentaActivity screen = openEntry(R.string.zones, ZonaCuentaActivity.class);
        final ListView list = screen.findViewById(R.id.list);
        // The wait counts laid-out rows, one for each zone.
        waitFor("the zones", () -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("1", "Front door", "2", "Kitchen window"), texts(list));
        assertEquals("200", server.requests("/Rest/Zona").get(0).query.get("limit"));
    }
}
