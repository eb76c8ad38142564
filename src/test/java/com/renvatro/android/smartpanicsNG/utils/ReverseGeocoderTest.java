/*
 * Sends geocoding and directions requests after login and collects every answer in one list. Each
 * helper notes the list size and waits until it grows, so answers.get(n) is the n-th request's
 * answer.
 */
package com.renvatro.android.smartpanicsNG.utils;

import com.renvatro.android.smartpanicsNG.ServerTestBase;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reverse geocoding and driving directions (J75) against the server's map API stand-in. */
public class ReverseGeocoderTest extends ServerTestBase {

    private final List<String> answers = new ArrayList<>();

    @Before
    public void login() throws Exception {
        logIn();
    }

    private void geocode(String lat, String lon) throws Exception {
        int before = answers.size();
        new ReverseGeocoder(answers::add, lat, lon).execute();
        waitFor("the address", () -> answers.size() > before);
    }

    private void directions() throws Exception {
        int before = answers.size();
        // The callback joins status, meters, distance text and duration text with "|" and drops
        // seconds.
        new Directions((status, meters, distance, seconds, duration) -> answers.add(status + "|" + meters + "|" + distance + "|" + duration),
                -34.6037, -58.3816, -34.6083, -58.3712).execute();
        waitFor("the directions", () -> answers.size() > before);
    }

    @Test
    public void aPositionGivesTheNearestAddressAndTwoPositionsTheirDistance() throws Exception {
        geocode("-34.6040", "-58.3820");
        assertEquals("Obelisco, Av. 9 de Julio, Buenos Aires", answers.get(0));
        // The map API key must be sent as the "key" query parameter.
        assertEquals("test-google-key", server.requests("/geocode/json").get(0).query.get("key"));
        geocode("10.0", "10.0");
        // A position with no address answers "N/A1", unlike the "N/A2" given when the server is
        // down.
        assertEquals("N/A1", answers.get(1));

        directions();
        // Escaped because split takes a regular expression, in which a bare "|" matches between
        // every character.
        String[] route = answers.get(2).split("\\|");
        assertEquals(String.valueOf(Directions.RESULT_OK), route[0]);
        // Meters between 1000 and 1200 agree with the "1.1 km" text.
        assertTrue(Long.parseLong(route[1]) > 1000 && Long.parseLong(route[1]) < 1200);
        assertEquals("1.1 km", route[2]);
        assertEquals("2 mins", route[3]);
    }

    @Test
    public void withoutAnAnswerBothReportTheFailure() throws Exception {
        server.stop();
        geocode("-34.6040", "-58.3820");
        assertEquals("N/A2", answers.get(0));
        directions();
        assertTrue(answers.get(1).startsWith(Directions.NETWORK_ERROR + "|"));
    }
}
