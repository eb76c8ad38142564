/*
 * Checks the location-history filter screen on its own. A chosen option, and for some options a
 * time window, comes back to the caller as result extras. No choice, or a reversed or future
 * range, keeps the screen open. Each test starts from a fresh screen built by open, which the
 * first test calls again to try a second option; choose and pickDate come from ServerTestBase.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup.location;

import android.app.Activity;
import android.content.Intent;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The location-history filter (J52). */
public class FiltroUbicacionActivityTest extends ServerTestBase {

    private Activity screen;

    @Before
    public void open() {
        // setup() runs through resume; no login is needed, since the screen only builds a result.
        screen = Robolectric.buildActivity(FiltroUbicacionActivity.class).setup().get();
    }

    @Test
    public void theChosenFilterGoesBackToTheCaller() {
        // Option 1 gives a limit of 30 and no time window.
        choose(screen, 1, -1);
        screen.findViewById(R.id.button_filter).performClick();
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals("Last 30 locations", result.getStringExtra(FiltroUbicacionActivity.FILTER_NAME));
        assertEquals(30, result.getIntExtra(FiltroUbicacionActivity.FILTER_LIMIT, 0));
        // The dates come back as -1, not the default of 0, so "no window" is sent explicitly.
        assertEquals(-1, result.getLongExtra(FiltroUbicacionActivity.FILTER_DATE_FROM, 0));
        assertEquals(-1, result.getLongExtra(FiltroUbicacionActivity.FILTER_DATE_TO, 0));

        // The last hour: a one-hour window ending now, with the default limit.
        open();
        choose(screen, 3, -1);
        screen.findViewById(R.id.button_filter).performClick();
        result = Shadows.shadowOf(screen).getResultIntent();
        long from = result.getLongExtra(FiltroUbicacionActivity.FILTER_DATE_FROM, 0);
        // Only the difference is checked, so the clock time is irrelevant: 3,600,000 ms is one
        // hour.
        assertEquals(3600000, result.getLongExtra(FiltroUbicacionActivity.FILTER_DATE_TO, 0) - from);
        // An option without its own limit gets 100.
        assertEquals(100, result.getIntExtra(FiltroUbicacionActivity.FILTER_LIMIT, 0));
    }

    @Test
    public void noChoiceOrAReversedRangeIsRefused() {
        // With no option chosen, the toast explains the refusal.
        screen.findViewById(R.id.button_filter).performClick();
        assertEquals("Select a filter", ShadowToast.getTextOfLatestToast());

        choose(screen, 6, -1);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar.MONTH is zero-based, so 1 is added to get month numbers 1 to 12.
        pickDate(screen, R.id.filter_option_from, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        // From today to yesterday is a reversed range.
        pickDate(screen, R.id.filter_option_to, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH));
        screen.findViewById(R.id.button_filter).performClick();
        assertEquals("Invalid date range", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // An end after today is refused too, not cut to now.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // From stays today and to becomes tomorrow, a range ending in the future.
        pickDate(screen, R.id.filter_option_to, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
        screen.findViewById(R.id.button_filter).performClick();
        assertFalse(screen.isFinishing());
    }
}
