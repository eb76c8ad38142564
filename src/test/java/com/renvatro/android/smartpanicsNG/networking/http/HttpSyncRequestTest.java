/*
 * Runs the blocking GET and POST helpers against the stub server. GET returns the body on a 200
 * and null otherwise, or the status code as text when it is built with false. POST returns the
 * reply body, and the server records the JSON it was sent. For a host that cannot be resolved,
 * both helpers return null.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import com.renvatro.android.smartpanicsNG.ServerTestBase;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The blocking HTTP helpers (J73). */
public class HttpSyncRequestTest extends ServerTestBase {

    @Test
    public void getReturnsTheBodyOnlyOn200AndPostDeliversItsBody() throws Exception {
        String account = new HttpSyncGetRequest(server.base() + "/rest/cuenta/100").execute();
        assertEquals("Key holder: neighbour at number 12. Dog in the garden.", new JSONObject(account).getString("observacion"));
        // Account 999 does not exist, so the server answers 404. The default helper gives null,
        // and the one built with false returns "404".
        assertNull(new HttpSyncGetRequest(server.base() + "/rest/cuenta/999").execute());
        assertEquals("404", new HttpSyncGetRequest(server.base() + "/rest/cuenta/999", false).execute());

        String reply = new HttpSyncPostStringRequest(server.base() + "/handler/SmartPanicsAlarmHandler", "application/json",
                "{\"event\":\"TEST\",\"imei\":\"1\",\"alarmCode\":\"E601\"}").execute();
        assertTrue(new JSONObject(reply).getBoolean("success"));
        assertEquals("E601", posted("SmartPanicsAlarmHandler").get(0).get("alarmCode").getAsString());
    }

    @Test
    public void anUnknownHostGivesNull() {
        // Names under the reserved .invalid domain never resolve, so both helpers hit a lookup
        // failure and return null instead of throwing.
        assertNull(new HttpSyncGetRequest("http://no-such-host.invalid/x").execute());
        assertNull(new HttpSyncPostStringRequest("http://no-such-host.invalid/x", "text/plain", "x").execute());
    }
}
