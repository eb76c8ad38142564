/*
 * Tests the vehicle and vehicle-state filter screens of the vehicles tab, running each one as its
 * own activity. filter taps the tab's button and builds the started filter from its intent. It
 * then taps rows or buttons, accepts, and hands the result back to the tab, whose list shown()
 * reads. Setup adds a second, moving vehicle before login, so both filters have something to tell
 * apart.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The vehicle and vehicle-state filters (J54) of the vehicles list. */
public class FiltroMovilesCuentaActivityTest extends ServerTestBase {

    private Activity vehicles;

    @Before
    public void vehiclesTab() throws Exception {
        // A deep copy, so editing it leaves the original van row unchanged; the new id, name,
        // plate and speed 42 make a distinct, moving truck.
        JsonObject truck = server.rows("vehicle").get(0).getAsJsonObject().deepCopy();
        truck.addProperty("movilId", "13");
        truck.addProperty("nombre", "Truck");
        truck.addProperty("patente", "TR-4040");
        truck.addProperty("velocidad", "42");
        // Added before logIn, so the tab's first load lists both vehicles.
        server.rows("vehicle").add(truck);
        logIn();
        vehicles = openHomeEntry(1); // the Vehicles tab
        waitFor("the vehicles", () -> shown().size() == 2);
    }

    private List<String> shown() {
        ListView list = vehicles.findViewById(R.id.listMoviles);
        List<String> out = new ArrayList<>();
        // The adapter is null until the first load, which gives an empty list. Its items are the
        // display strings, such as "Truck - TR-4040".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) out.add((String) list.getAdapter().getItem(i));
        return out;
    }

    /** Opens the filter the button starts, taps its rows (by position) and buttons (by id), accepts and hands the result back. */
    private void filter(int button, int... rowsThenButtons) {
        vehicles.findViewById(button).performClick();
        ShadowActivity shadow = Shadows.shadowOf(vehicles);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // The vehicles button opens the vehicle filter; any other button opens the state filter.
        Class<? extends Activity> type = button == R.id.btn_filter_vehicles ? FiltroMovilesCuentaActivity.class : FiltroEstadoMovilesCuentaActivity.class;
        Activity filter = Robolectric.buildActivity(type, request).setup().get();
        // Lets the RecyclerView lay out its rows, so the view holders exist before tapping.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = filter.findViewById(R.id.listMoviles);
        for (int click : rowsThenButtons) {
            // Values under 100 are row positions; Android resource ids are far larger, so anything
            // else is a view id.
            if (click < 100) rows.findViewHolderForAdapterPosition(click).itemView.performClick();
            else filter.findViewById(click).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        filter.findViewById(R.id.buttonAccept).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(filter).getResultCode());
        // Hands the filter's result intent back to the tab, as returning to it would.
        shadow.receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(filter).getResultIntent());
    }

    @Test
    public void onlyTheChosenVehiclesAndStatesAreListed() {
        // "None" clears all vehicles, then row 1 ticks only the truck.
        filter(R.id.btn_filter_vehicles, R.id.buttonNone, 1);
        assertEquals("[Truck - TR-4040]", shown().toString());
        // One of the two vehicles is selected.
        assertEquals("Filters: 1/2", ((TextView) vehicles.findViewById(R.id.frag_ubi_txt_filter)).getText().toString());

        // "All" restores both vehicles before the state filter is tried.
        filter(R.id.btn_filter_vehicles, R.id.buttonAll);
        // Untick "moving": the stopped van stays.
        filter(R.id.btn_filter_states, 0);
        assertEquals("[Van - AB123CD]", shown().toString());
    }
}
