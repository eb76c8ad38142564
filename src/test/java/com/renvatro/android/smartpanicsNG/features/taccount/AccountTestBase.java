package com.renvatro.android.smartpanicsNG.features.taccount;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.features.taccount.account.CuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.events.FiltroEventosCuentaActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The account screens as the app reaches them: logged in, the hub of account 100 opened with the
 * extras the accounts list sends, one of its entries tapped.
 */
public abstract class AccountTestBase extends ServerTestBase {

    protected CuentaActivity openHub() throws Exception {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CuentaActivity.class)
                .putExtra(CuentaActivity.ID_CUENTA, "100")
                .putExtra(CuentaActivity.NOMBRE_CUENTA, "Ana's home")
                .putExtra(CuentaActivity.INFO, server.rows("CuentaByDealerAwcc").get(0).toString());
        return Robolectric.buildActivity(CuentaActivity.class, intent).setup().get();
    }

    protected static void tapEntry(Activity hub, int label) {
        ListView list = hub.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(hub.getString(label))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + hub.getString(label));
    }

    /** Taps the hub entry and starts the screen it asks for. */
    protected <T extends Activity> T openEntry(int label, Class<T> screen) throws Exception {
        CuentaActivity hub = openHub();
        tapEntry(hub, label);
        Intent next = Shadows.shadowOf(hub).getNextStartedActivity();
        if (!next.getComponent().getClassName().equals(screen.getName())) throw new AssertionError(next);
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Taps the hub entry and returns the start it asks for, not yet run (the server can be moved or held first). */
    protected Intent entryIntent(int label) throws Exception {
        CuentaActivity hub = openHub();
        tapEntry(hub, label);
        return Shadows.shadowOf(hub).getNextStartedActivity();
    }

    protected static <T extends Fragment> T fragment(FragmentActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private Intent filterRequest;

    /** Taps an events screen's filter bar and opens the filter screen it asks for. */
    protected FiltroEventosCuentaActivity openFilter(Activity host, View filterBar) {
        filterBar.performClick();
        filterRequest = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FiltroEventosCuentaActivity.class, filterRequest).setup().get();
    }

    /** Presses Filter and hands the screen's answer back to the events screen. */
    protected void applyFilter(Activity host, FiltroEventosCuentaActivity filter) {
        filter.findViewById(R.id.button_filter).performClick();
        if (!filter.isFinishing()) throw new AssertionError("the filter screen stayed open");
        Shadows.shadowOf(host).receiveResult(filterRequest, Shadows.shadowOf(filter).getResultCode(),
                Shadows.shadowOf(filter).getResultIntent());
    }
}
