/*
 * Tests the Home accounts screen against the test server from ServerTestBase: its two-row list,
 * its retry panel after a failed load, and its disabled state when no one is logged in. Each test
 * opens the fragment with openHomeEntry, then polls with waitFor until the views settle. It then
 * checks the views, the intents started, and the requests the server recorded, including their
 * token and filter.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.account;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.activities.FragmentHolderActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.account.CuentaActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;

import org.junit.Test;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountsFragmentTest extends ServerTestBase {

    /** The Home "Accounts" entry's fragment id. */
    private static final int ACCOUNTS = 0;

    @Test
    public void listsTheAccountsByLineAndNumberAndOpensTheTappedOne() throws Exception {
        logIn();
        JsonArray rows = server.rows("CuentaByDealerAwcc");
        // Moves the server's first account row to the end before the screen loads, so the order
        // asserted below is the one the screen shows for the rows as rearranged here.
        rows.add(rows.remove(0));
        final ListView list = openHomeEntry(ACCOUNTS).findViewById(R.id.listCuentas);
        waitFor("the accounts", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        // texts flattens the rows in view order: each account gives its name, then "line -
        // number", so two rows give four strings.
        assertEquals(Arrays.asList("Ana's home", "L1 - 0100", "Carla's shop", "L1 - 0200"), texts(list));
        // The list request carries the logged-in user's token in the Authorization header.
        assertEquals("token-ana", server.requests("CuentaByDealerAwcc").get(0).headers.get("Authorization"));
        // The filter is compared as an exact string, so any change in key order, spacing or the
        // excluded type list fails this test.
        assertEquals("[{\"property\":\"cue_nllaveul\",\"value\":\"1\"},{\"property\":\"_tip_nTipo:NOT\",\"value\":\"1,2,3,5\"}]",
                server.requests("CuentaByDealerAwcc").get(0).query.get("filter"));

        // Position 1 is the second row, Carla's shop with number 0200.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent hub = waitForStartedActivity(CuentaActivity.class);
        // The account id "200" differs from the displayed number "0200"; both must travel to the
        // hub screen.
        assertEquals("200", hub.getStringExtra(CuentaActivity.ID_CUENTA));
        assertEquals("Carla's shop", hub.getStringExtra(CuentaActivity.NOMBRE_CUENTA));
        // Only a substring of the INFO JSON is checked, so other fields in it may change freely.
        assertTrue(hub.getStringExtra(CuentaActivity.INFO).contains("\"numeroCuenta\":\"0200\""));
    }

    @Test
    public void aFailedLoadOffersRetry() throws Exception {
        logIn();
        // The modules are still loading when the screen opens: it waits for them.
        int awcc = ModulesSharedPreferenceRepository.getAwccEnabled();
        // With the AWCC flag at 0 and the modules not yet loaded, the screen has to wait before it
        // loads.
        ModulesSharedPreferenceRepository.setAwccEnabled(0);
        RenvaTroApplication.getAppGlobalData().setModulesLoaded(false);
        // A closed port makes the load that follows fail.
        usePort(closedPort());
        FragmentHolderActivity activity = openHomeEntry(ACCOUNTS);
        idle(1500);
        // Restores the saved flag, so later tests see it unchanged, and then marks the modules
        // loaded, which is the condition the screen waits on.
        ModulesSharedPreferenceRepository.setAwccEnabled(awcc);
        RenvaTroApplication.getAppGlobalData().setModulesLoaded(true);
        final View retry = activity.findViewById(R.id.layoutReintentarDispositivos);
        waitFor("the retry panel", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonReintentarDispositivos).getVisibility());

        // Points the client back at the live server before retrying.
        usePort(String.valueOf(server.getPort()));
        activity.findViewById(R.id.buttonReintentarDispositivos).performClick();
        final ListView list = activity.findViewById(R.id.listCuentas);
        waitFor("the accounts", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void withoutAUserTokenTheModuleShowsDisabled() throws Exception {
        // There is no logIn here, so there is no user token.
        FragmentHolderActivity activity = openHomeEntry(ACCOUNTS);
        waitFor("the screen", () -> true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fra_mov_lay_moduledisabled).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.swipeContainer).getVisibility());
        // The disabled screen sends no account request at all.
        assertTrue(server.requests("CuentaByDealerAwcc").isEmpty());
    }
}
