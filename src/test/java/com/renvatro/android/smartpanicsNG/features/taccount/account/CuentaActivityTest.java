/*
 * Tests two screens of the account hub. The devices entry asks the server for account 100's smart
 * panics, shows their names in a dialog, and opens the detail screen of the one chosen. The detail
 * screen takes its data as JSON from an intent extra and closes at once when that JSON cannot be
 * parsed.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.account;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.taccount.AccountTestBase;
import com.renvatro.android.smartpanicsNG.features.taccount.DetalleSmartPanicCuentaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CuentaActivityTest extends AccountTestBase {

    @Test
    public void devicesListTheAccountsSmartPanicsAndShowTheChosenOne() throws Exception {
        CuentaActivity hub = openHub();
        tapEntry(hub, R.string.devices);
        // The device list arrives asynchronously and is shown as a dialog.
        waitFor("the devices", () -> ShadowDialog.getLatestDialog() != null);
        // The smartpaniccuenta request filters by CuentaId 100, the hub's account.
        assertEquals("[{\"property\":\"CuentaId\",\"value\":100}]", server.requests("smartpaniccuenta").get(0).query.get("filter"));
        ListView names = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(Arrays.asList("Ana Test", "Bruno Test"), Arrays.asList(names.getItemAtPosition(0), names.getItemAtPosition(1)));
        // Row 1 is Bruno Test, so the detail shows that device's values.
        names.performItemClick(null, 1, 1);

        Intent detail = waitForStartedActivity(DetalleSmartPanicCuentaActivity.class);
        DetalleSmartPanicCuentaActivity screen = Robolectric.buildActivity(DetalleSmartPanicCuentaActivity.class, detail).setup().get();
        // Collects every text in the window, so the checks below hold wherever each value is
        // placed.
        List<String> shown = texts(screen.getWindow().getDecorView());
        for (String text : new String[]{"1100000002", "356938035643809", "bruno", "Available (off)", "500m", "5'"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
    }

    @Test
    public void deviceDetailClosesOnBadJson() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetalleSmartPanicCuentaActivity.class)
                .putExtra(DetalleSmartPanicCuentaActivity.INFO, "{\"Nombre\":");
        assertTrue(Robolectric.buildActivity(DetalleSmartPanicCuentaActivity.class, intent).setup().get().isFinishing());
    }
}
