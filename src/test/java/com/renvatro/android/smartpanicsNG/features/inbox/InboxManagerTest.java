/*
 * Checks the inbox query against the stub server, changing only the IMEI stored in default shared
 * preferences between two calls on the shared InboxManager instance. The listener counts error
 * callbacks and keeps the last message list and unread count, and the waits poll those fields. A
 * first query with an IMEI outside the group must produce exactly one error. A second query with
 * the base class's IMEI must then deliver the inbox.
 */
package com.renvatro.android.smartpanicsNG.features.inbox;

import android.preference.PreferenceManager;

import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.domain.Message;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

public class InboxManagerTest extends ServerTestBase {

    private int errors;
    private ArrayList<Message> messages;
    private int unread;

    private final InboxManager.InboxManagerListener listener = new InboxManager.InboxManagerListener() {
        @Override
        public void onInboxManagerError() {
            errors++;
        }

        @Override
        public void onInboxManagerUpdate(ArrayList<Message> resultado, int unreadCount) {
            messages = resultado;
            unread = unreadCount;
        }
    };

    /**
     * Uses commit rather than apply so the IMEI is written before the following query runs.
     */
    private void deviceImei(String imei) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("imei", imei).commit();
    }

    @Test
    public void aDeviceMissingFromTheGroupGetsAnErrorAndALaterQueryStillWorks() throws Exception {
        logIn();
        deviceImei("359881030314356");
        InboxManager.getInstance(RuntimeEnvironment.getApplication()).query(listener);
        waitFor("the error", () -> errors == 1);

        deviceImei(IMEI);
        InboxManager.getInstance(RuntimeEnvironment.getApplication()).query(listener);
        waitFor("the inbox", () -> messages != null);
        // Messages 31 (unread) and 32 (read) are addressed to this device's user 1.
        assertEquals(2, messages.size());
        assertEquals(1, unread);
        // Still one, so the successful second query added no error of its own.
        assertEquals(1, errors);
    }
}
