/*
 * Tests how the messaging service reacts to each push action by feeding it data-only messages and
 * checking what follows: posts to the test server, notifications, app-wide counters and open
 * screens. setUp logs in before creating the service, and each push calls onMessageReceived
 * directly with the data it builds. notifications and tapOf read the shadow notification manager
 * and each notification's pending intent, so tests can check what a tap opens. Tests whose effect
 * involves the network wait for the server to see a post instead of asserting right after the
 * push.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.EventosEstoyAquiActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.MonitoringServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RenvaTroMessagingServiceTest extends ServerTestBase {

    private Application app;
    private RenvaTroMessagingService service;

    @Before
    public void setUp() throws Exception {
        // The login made here is post 0 on /login, which is why the UPDATE_LOGIN test reads index
        // 1 and the server-move test expects one login on the old server. It also supplies the
        // token the survey URL carries.
        logIn();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(RenvaTroMessagingService.class);
    }

    private void push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("x");
        // Arguments are read as key/value pairs, so push("action", "SURVEY", "id_survey", "7")
        // adds two entries. An odd count fails on data[i + 1].
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        service.onMessageReceived(message.build());
    }

    private List<Notification> notifications() {
        return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The screen a notification's tap opens (the last of its task stack). */
    private static Intent tapOf(Notification n) {
        // An empty stack would make the index -1 and throw, so a notification without saved
        // intents fails the test here.
        Intent[] stack = Shadows.shadowOf(n.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    @Test
    public void updateLoginLogsInAgainWithTheRefreshedPushToken() throws Exception {
        // The token is refreshed before the push, so the second login can only pass if it reads
        // the new value rather than one cached at login.
        service.onNewToken("token-refreshed");
        push("action", "UPDATE_LOGIN");
        waitForPosts("/login", 2);
        assertEquals("token-refreshed", posted("/login").get(1).get("pushToken").getAsString());
    }

    @Test
    public void updateIpPortMovesTheAppToTheNamedServer() throws Exception {
        // A second server built from the same data file. Port 0 lets the system choose a free
        // port, which getPort then reads back for the ConfigIP value.
        MonitoringServer other = new MonitoringServer(new File("stubs/server/data.json"));
        other.start(0);
        try {
            push("action", "UPDATE_IP_PORT", "ConfigIP", "127.0.0.1:" + other.getPort());
            waitFor("a login on the new server", () -> other.requests("/login").size() == 1);
            // The old server still holds only the setUp login, so the new login went to the named
            // server alone.
            assertEquals(1, server.requests("/login").size());
        } finally {
            // Stopped in finally so a failed wait does not leave the extra server running.
            other.stop();
        }
    }

    @Test
    public void updateLocationSendsTheNextFix() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Without an enabled GPS provider there would be no provider to ask for the next fix.
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        push("action", "UPDATE_LOCATION");
        // Runs the main-thread work queued by the push, so the fix below is not delivered before
        // anything listens for it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        gpsFix(-34.6037, -58.3816, 12);
        waitForPosts("p_posicionesSP", 1);
        assertEquals(-34.6037, posted("p_posicionesSP").get(0).get("latitude").getAsDouble(), 1e-6);
    }

    @Test
    public void alarmStopClosesTheAlarmScreenAndReportsIt() throws Exception {
        // The alarm screen is opened as the service would open it, so ALARM_STOP has a running
        // screen to close.
        Intent alarm = new Intent(app, MapAlarmsActivity.class).putExtra("code", "E120").putExtra("cancelCode", "R120")
                .putExtra("alarm", "SOS").putExtra("fromService", true);
        MapAlarmsActivity screen = Robolectric.buildActivity(MapAlarmsActivity.class, alarm).setup().get();
        push("action", "ALARM_STOP");
        waitForPosts("SmartPanicsAlarmHandler", 1);
        assertTrue(screen.isFinishing());
        assertEquals("ALARM STOP", posted("SmartPanicsAlarmHandler").get(0).get("event").getAsString());
    }

    @Test
    public void inboxMessageCountsItAndPlaysThePushSound() throws Exception {
        final List<DataSource> played = new ArrayList<>();
        // Records every data source the shadow media player is given and reports a 500 ms clip
        // with no preparation delay, so played.get(0) is the first sound played.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        // Compared against the value read before the push, so unread messages left by earlier code
        // do not matter. The check right after the push means the count changes within
        // onMessageReceived.
        int before = RenvaTroApplication.getAppGlobalData().getInboxUnreadMessages();
        push("action", "INBOX_MESSAGE");
        assertEquals(before + 1, RenvaTroApplication.getAppGlobalData().getInboxUnreadMessages());
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/raw/push");
        assertEquals(DataSource.toDataSource(app, sound), played.get(0));
        InputStream in = app.getContentResolver().openInputStream(sound);
        // read() returns -1 on an empty stream, so this proves the raw resource exists and has at
        // least one byte.
        assertTrue(in.read() >= 0);
    }

    @Test
    public void imHereShowsANotificationThatOpensTheEvents() throws Exception {
        push("action", "EVENT_IM_HERE", "title", "Bruno Test", "body", "I am here");
        Notification n = notifications().get(0);
        assertEquals("Bruno Test", n.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = tapOf(n);
        assertEquals(EventosEstoyAquiActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra(AppParams.EXTRA_FROM_NOTIFICATION, false));
        assertTrue(RenvaTroApplication.getAppContext().getHereNotificationUnread());
    }

    @Test
    public void sendLogUploadsTheLogAndReportsItsFile() throws Exception {
        push("action", "SENDLOG");
        waitForPosts("SmartPanicsAlarmHandler", 1);
        String file = posted("SmartPanicsAlarmHandler").get(0).get("text").getAsString();
        // The file name doubles as the failure message, so a mismatch shows the name the app
        // reported.
        assertTrue(file, file.startsWith(IMEI + "_") && file.endsWith("_log.json"));
        assertTrue(new String(server.file(file), "UTF-8").contains("Server Push received SENDLOG"));
        // The local copy under AppParams.getPath() must disappear once the upload job ends.
        waitFor("the job to end", () -> !new File(AppParams.getPath(), file).exists());
    }

    @Test
    public void surveyNotificationOpensThePollPage() throws Exception {
        push("action", "SURVEY", "id_survey", "7", "subject_survey", "Service survey", "body_survey", "Tell us");
        Notification n = notifications().get(0);
        assertEquals("Service survey", n.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = tapOf(n);
        assertEquals(ShowWebViewActivity.class.getName(), tap.getComponent().getClassName());
        // The poll's form on the server, for this device and user.
        assertEquals(server.base() + "/handler/EncuestaHTML?Id=7&imei=" + IMEI + "&oauth_token=token-ana", tap.getStringExtra("EXTRA_URL"));

        // A second survey before the first is tapped: each notification keeps its own.
        push("action", "SURVEY", "id_survey", "8", "subject_survey", "Second survey", "body_survey", "Tell us");
        // Two notifications means the second survey did not replace the first.
        assertEquals(2, notifications().size());
        for (Notification each : notifications()) {
            String id = "Service survey".equals(each.extras.getString(Notification.EXTRA_TITLE)) ? "7" : "8";
            // The trailing "&" keeps id 7 from also matching a URL with "?Id=70".
            assertTrue(tapOf(each).getStringExtra("EXTRA_URL").contains("?Id=" + id + "&"));
        }
    }
}
