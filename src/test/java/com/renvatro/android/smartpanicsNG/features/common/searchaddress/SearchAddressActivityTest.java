/*
 * Drives SearchAddressActivity through its address field. Typed text without a space is searched
 * only after a pause, while text with a space is searched at once. The picked prediction ends the
 * activity with the place geometry as JSON, and an unreachable service shows a connection error
 * toast. open() logs in and builds a fresh activity before each test, and type() sets the field's
 * text directly, which is what the activity reacts to.
 */
package com.renvatro.android.smartpanicsNG.features.common.searchaddress;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchAddressActivityTest extends ServerTestBase {

    private SearchAddressActivity activity;
    private ListView predictions;

    @Before
    public void open() throws Exception {
        logIn();
        activity = Robolectric.buildActivity(SearchAddressActivity.class).setup().get();
        predictions = activity.findViewById(R.id.listPredictions);
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.inputAddress)).setText(text);
    }

    @Test
    public void aTypedAddressIsSearchedAfterAPauseAndThePickedPlaceIsReturned() throws Exception {
        type("buenos");
        // With 1.5 s of idle time after "buenos", still no autocomplete request has been recorded,
        // so the delayed search waits longer than that.
        idle(1500);
        assertEquals(0, server.requests("autocomplete").size());
        waitFor("the predictions", () -> predictions.getAdapter() != null && predictions.getAdapter().getCount() == 3);
        // The request carries the configured key as its key query parameter.
        assertTrue(server.requests("autocomplete").get(0).query.get("key").equals("test-google-key"));

        // Text with a space is searched at once.
        type("plaza de");
        waitFor("one prediction", () -> predictions.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Plaza de Mayo, Buenos Aires"), texts(predictions));

        // Picking the single prediction looks up the place, and the activity finishing marks that
        // its result has been set.
        predictions.performItemClick(predictions.getChildAt(0), 0, 0);
        waitFor("the place", () -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        // Both sides are compared as parsed JSON, so field order and spacing in the extra do not
        // matter.
        assertEquals(JsonParser.parseString("{\"location\":{\"lat\":-34.6083,\"lng\":-58.3712}}"),
                JsonParser.parseString(Shadows.shadowOf(activity).getResultIntent().getStringExtra(SearchAddressActivity.GEOMETRY)));
    }

    @Test
    public void aSearchThatCannotReachTheServiceShowsTheConnectionError() throws Exception {
        // Stopping the server before typing makes the immediate search for text with a space fail.
        server.stop();
        type("plaza de");
        waitFor("the error", () -> "Connection error".equals(ShadowToast.getTextOfLatestToast()));
    }
}
