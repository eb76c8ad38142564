/*
 * Tests TermsActivity opened with config=true after configured(). It covers loading the agreement
 * from the server, accepting and declining it, retrying after a failed call, and a device without
 * an account. terms() builds the activity the same way in every test, and text() reads the shown
 * agreement. Most tests therefore first wait for AGREEMENT to appear before pressing a button.
 */
package com.renvatro.android.smartpanicsNG.features.flowinit;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.pin.LoginActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class TermsActivityTest extends ServerTestBase {

    /**
     * Must match the agreement text the server returns for the configured account, since the tests
     * wait for exactly this string.
     */
    private static final String AGREEMENT = "Terms of use of the Test Dealer monitoring service. Accept them to use the panic buttons.";

    @Before
    public void setUp() throws Exception {
        configured();
    }

    private static TermsActivity terms() {
        return Robolectric.buildActivity(TermsActivity.class, new Intent().putExtra("config", true)).setup().get();
    }

    private static String text(TermsActivity terms) {
        return ((TextView) terms.findViewById(R.id.terms)).getText().toString();
    }

    @Test
    public void acceptingTheTermsOpensHome() throws Exception {
        TermsActivity terms = terms();
        waitFor("the terms", () -> AGREEMENT.equals(text(terms)));
        // Two /login requests are recorded by the time the terms are shown.
        assertEquals(2, server.requests("/login").size());
        terms.findViewById(R.id.act_terms_btn_accept).performClick();
        waitForStartedActivity(HomeActivity.class);
        // Acceptance clears the terms-not-set flag and records licence version "1" as accepted.
        assertFalse(FirstConfigSharedPreferenceRepository.isTermsAppNotSetted());
        assertEquals("1", FirstConfigSharedPreferenceRepository.getLicenseVersionAccepted());
        // Opened again after acceptance, the screen hides both buttons, so it only shows the text.
        TermsActivity again = terms();
        assertEquals(View.GONE, again.findViewById(R.id.act_terms_btn_accept).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.act_terms_btn_decline).getVisibility());
    }

    @Test
    public void acceptingWithThePinAskedAtStartOpensThePinScreen() throws Exception {
        // This PIN configuration asks for the PIN at start, so accepting leads to LoginActivity
        // instead of Home.
        RenvaTroApplication.getAppContext().setAlarmConfiguration("4321", 10, 0, 1, 0, 0);
        RenvaTroApplication.getAppContext().setPinConfiguration(0, 0, 1, 0);
        TermsActivity terms = terms();
        waitFor("the terms", () -> AGREEMENT.equals(text(terms)));
        terms.findViewById(R.id.act_terms_btn_accept).performClick();
        waitForStartedActivity(LoginActivity.class);
    }

    @Test
    public void decliningForgetsTheAccountAndStartsOver() throws Exception {
        TermsActivity terms = terms();
        waitFor("the terms", () -> AGREEMENT.equals(text(terms)));
        terms.findViewById(R.id.act_terms_btn_decline).performClick();
        waitForStartedActivity(SplashActivity.class);
        // Declining clears the stored server name, and the splash starts from the beginning.
        assertNull(RenvaTroApplication.getAppServerData().getName());
    }

    @Test
    public void unreachableServerOffersARetry() throws Exception {
        // Port 1 fails the first load and shows the retry view. Switching back to the server's
        // port and pressing retry loads the terms and hides that view again.
        usePort("1");
        TermsActivity terms = terms();
        waitFor("the error", () -> string(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, terms.findViewById(R.id.view_retry).getVisibility());
        usePort(String.valueOf(server.getPort()));
        terms.findViewById(R.id.btn_retry).performClick();
        waitFor("the terms", () -> AGREEMENT.equals(text(terms)));
        assertEquals(View.GONE, terms.findViewById(R.id.view_retry).getVisibility());
    }

    @Test
    public void deviceWithoutAccountIsTold() throws Exception {
        // Removing the first smartpaniccuenta row leaves the device without an account, so the
        // no_account toast shows and the terms view stays hidden.
        server.rows("smartpaniccuenta").remove(0);
        TermsActivity terms = terms();
        waitFor("the answer", () -> string(R.string.no_account).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, terms.findViewById(R.id.act_terms_view_terms).getVisibility());
    }
}
