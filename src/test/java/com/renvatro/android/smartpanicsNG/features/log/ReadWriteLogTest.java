/*
 * Writes four entries to the local audit log, reads them back as JSON rows, then empties the log.
 * The reading helper converts the rows with Gson so that fields can be checked by their serialized
 * names such as name, action, alarmCode and packetid.
 */
package com.renvatro.android.smartpanicsNG.features.log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import com.renvatro.android.smartpanicsNG.ServerTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The local audit log (J71). */
public class ReadWriteLogTest extends ServerTestBase {

    /**
     * Passes width straight to readFromLog and re-parses Gson's output into a JsonArray, so each
     * row is checked by its serialized field names.
     */
    private static JsonArray rows(int width) {
        return JsonParser.parseString(new Gson().toJson(new ReadWriteLog().readFromLog(width))).getAsJsonArray();
    }

    @Test
    public void rowsReadBackNewestFirstAsWrittenWithLongTextsCut() {
        ReadWriteLog log = new ReadWriteLog();
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 600; i++) longText.append('x');
        log.writeOnLog(longText.toString());
        log.logClickAlarm("SOS", "E120", "7");
        // This write has a null first argument, and no row comes back for it: four writes yield
        // three rows.
        log.writeOnLog(null, "20261218", "120000", "SKIPPED", "", "");
        log.writeOnLog("Door's open");

        JsonArray rows = rows(1);
        assertEquals(3, rows.size());
        assertEquals("Door's open", rows.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("CLICK ALARM: SOS", rows.get(1).getAsJsonObject().get("action").getAsString());
        assertEquals("E120", rows.get(1).getAsJsonObject().get("alarmCode").getAsString());
        assertEquals("7", rows.get(1).getAsJsonObject().get("packetid").getAsString());
        String cut = rows.get(2).getAsJsonObject().get("name").getAsString();
        // The 600 x's come back as 503 characters, the first 500 kept plus a three-dot marker.
        assertEquals(503, cut.length());
        assertEquals("...", cut.substring(500));

        log.deleteLog();
        // After deleteLog the read returns no rows, here asked with width -1.
        assertEquals(0, rows(-1).size());
    }
}
