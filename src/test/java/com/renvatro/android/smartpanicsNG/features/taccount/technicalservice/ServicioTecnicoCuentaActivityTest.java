/*
 * Checks the technical service orders screen and its state filter. The list first shows an open
 * order. After the filter screen unticks one state and ticks another, the list shows the finished
 * order instead. The shared helper drives the filter screen by hand and passes its result back.
 * The second test does this while the server is held, so the chosen states must apply to the first
 * answer.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.technicalservice;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.taccount.AccountTestBase;
import com.renvatro.android.smartpanicsNG.features.taccount.FiltroServicioTecnicoCuentaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ServicioTecnicoCuentaActivityTest extends AccountTestBase {

    @Test
    public void showsTheOpenOrdersThenTheStatesTickedInTheFilter() throws Exception {
        ServicioTecnicoCuentaActivity screen = openEntry(R.string.technical_service, ServicioTecnicoCuentaActivity.class);
        final ListView list = screen.findViewById(R.id.listContactos);
        // One laid-out row means the initial answer has been bound; it holds the order title and
        // its state with date.
        waitFor("the orders", () -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("Check siren", "Pending - 2026-12-05 11:00:00"), texts(list));

        // The same list reference is reused after the filter, since only the screen's content
        // changes and the activity is not recreated.
        finishedInsteadOfPending(screen);
        showsTheFinishedOrder(list);
    }

    @Test
    public void statesChosenBeforeTheOrdersArriveApplyToThem() throws Exception {
        Intent start = entryIntent(R.string.technical_service);
        ServicioTecnicoCuentaActivity screen;
        // The server holds its answer until the states are chosen.
        synchronized (server) {
            screen = Robolectric.buildActivity(ServicioTecnicoCuentaActivity.class, start).setup().get();
            finishedInsteadOfPending(screen);
        }
        showsTheFinishedOrder(screen.findViewById(R.id.listContactos));
    }

    /** Unticks Pending and ticks Finished in the filter screen. */
    private static void finishedInsteadOfPending(ServicioTecnicoCuentaActivity screen) throws Exception {
        screen.findViewById(R.id.fra_mov_lay_bar_filter).performClick();
        // Clicking the filter bar starts the filter screen for a result, and the test takes that
        // recorded intent to build the screen by hand.
        Intent asked = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        // The filter screen is declared under its own class name, so a phone can open it.
        assertNotNull(screen.getPackageManager().getActivityInfo(asked.getComponent(), 0));
        FiltroServicioTecnicoCuentaActivity filter = Robolectric.buildActivity(FiltroServicioTecnicoCuentaActivity.class, asked).setup().get();
        RecyclerView states = filter.findViewById(R.id.listFilters);
        // States are toggled by row position, so the order of states in the filter list decides
        // which ones change.
        states.getChildAt(0).performClick();
        states.getChildAt(3).performClick();
        filter.findViewById(R.id.buttonAccept).performClick();
        // The filter's result code and intent are passed to the orders screen through
        // receiveResult, as the system would on return.
        Shadows.shadowOf(screen).receiveResult(asked, Shadows.shadowOf(filter).getResultCode(), Shadows.shadowOf(filter).getResultIntent());
        // The label is set from the received result, so it can be read right after receiveResult
        // without waiting.
        assertEquals("Filters: Assigned, In execution, Finished, On my way",
                ((TextView) screen.findViewById(R.id.frag_ubi_txt_filter)).getText().toString());
    }

    private static void showsTheFinishedOrder(final ListView list) throws Exception {
        // The wait keys on a text instead of a child count, because the list already holds one row
        // before the filtered answer arrives.
        waitFor("the finished orders", () -> texts(list).contains("Battery replaced"));
        assertEquals(Arrays.asList("Battery replaced", "Finished - 2026-11-20 16:30:00"), texts(list));
    }
}
