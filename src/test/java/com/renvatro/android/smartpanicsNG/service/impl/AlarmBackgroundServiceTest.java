/*
 * Runs AlarmBackgroundService the way Home starts it: startAlarm opens the alarm screen, which
 * requests the service, and then runs that service. The tests feed GPS fixes through gpsFix and
 * read the events the stub server records for SmartPanicsAlarmHandler. The first notification
 * action cancels the alarm and posts the restoration. Other tests cover broadcasts of coordinates
 * addressed to the app's package, audio clips recorded from the microphone and uploaded with the
 * alarm, pausing and restarting audio, and SMS backup to the alarm's contacts.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaRecorder;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.RecordingSmsManager;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Contact;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.common.utils.AlarmUtils;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AlarmBackgroundServiceTest extends ServerTestBase {

    /** The alarm as Home opens it: its screen, which starts the service. */
    private static AlarmBackgroundService startAlarm(String alarm, String code, String cancelCode) {
        openAlarmScreen(alarm, code, cancelCode);
        // Runs the service that the screen requested.
        return runStartedService(AlarmBackgroundService.class);
    }

    @Test
    public void theFixesGoOnlyToTheAppAndAFixAfterTheCancelSendsNothing() throws Exception {
        logIn();
        // The screen is opened directly here because its position label is read below.
        MapAlarmsActivity screen = openAlarmScreen(Constants.FIRE, "E110", "R110");
        AlarmBackgroundService service = runStartedService(AlarmBackgroundService.class);
        gpsFix(-34.6037, -58.3816, 12);
        waitForPosts("SmartPanicsAlarmHandler", 1);
        // The label shows the latitude and longitude with seven decimals, then the accuracy in
        // metres.
        assertEquals("-34.6037000, -58.3816000 - Accuracy: 12 m", ((TextView) screen.findViewById(R.id.txt_position)).getText().toString());
        for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Every broadcast that carries coordinates must be addressed to the app's own package;
            // the action names the failing one.
            if (sent.hasExtra("latitude") || sent.hasExtra("POSITION_LATITUDE")) assertEquals(sent.getAction(), screen.getPackageName(), sent.getPackage());
        }

        // The foreground notification's first action cancels the alarm, and sending its
        // PendingIntent posts the restoration.
        Shadows.shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
        waitForPosts("SmartPanicsAlarmHandler", 2);
        service.locationManagerFinishedWithCoords(null, -58.38, -34.6, 20, "GPS", 0, 0); // the fix under way
        settle(1000);
        // After a second of settling, the count is still 2: the fix that arrived after the cancel
        // posted nothing.
        assertEquals(2, posted("SmartPanicsAlarmHandler").size());
    }

    @Test
    public void pausedAudioStaysPausedUntilRestarted() throws Exception {
        // Added to the server's config before logIn, so the login response carries it; the
        // recorder then starts with the SOS.
        server.object("config").addProperty("envioAudioAuto", 1);
        logIn();
        AlarmBackgroundService service = startAlarm(Constants.SOS, "E120", "R120");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AlarmBackgroundService.PAUSE_AUDIO_BROADCAST));
        // Gives the pause broadcast 100 ms to be handled before time passes.
        idle(100);
        Thread.sleep(10500); // past the clip's 10 s
        settle(500);
        // Once the 10 s are over, the recorder is still in its initial state and no stop was
        // logged, so no new clip started while paused.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, Shadows.shadowOf(service.mediaRecorder).getState());
        assertFalse(appLog(-1).contains("STOPPED RECORDING AUDIO"));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AlarmBackgroundService.RESTART_AUDIO_BROADCAST));
        idle(100);
        // The restart broadcast sets the recorder recording again.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, Shadows.shadowOf(service.mediaRecorder).getState());
    }

    @Test
    public void eachFixIsPostedAndTheNotificationCancelPostsTheRestoration() throws Exception {
        logIn();
        AlarmBackgroundService service = startAlarm(Constants.FIRE, "E110", "R110");
        Notification notification = Shadows.shadowOf(service).getLastForegroundNotification();
        // The alarm's foreground notification uses id 1200, and its text names the alarm.
        assertEquals(1200, Shadows.shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Fire", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        gpsFix(-34.6037, -58.3816, 12);
        waitForPosts("SmartPanicsAlarmHandler", 1);
        JsonObject alarm = posted("SmartPanicsAlarmHandler").get(0);
        assertEquals("FIRE", alarm.get("event").getAsString());
        assertEquals("E110", alarm.get("alarmCode").getAsString());
        assertEquals("2", alarm.get("alarmId").getAsString());
        // Coordinates are posted as strings with seven decimals: -58.3816 becomes "-58.3816000".
        assertEquals("-58.3816000", alarm.get("longitude").getAsString());
        assertEquals(IMEI, alarm.get("imei").getAsString());

        notification.actions[0].actionIntent.send();
        waitForPosts("SmartPanicsAlarmHandler", 2);
        JsonObject restoration = posted("SmartPanicsAlarmHandler").get(1);
        assertEquals("FIRE RESTORATION", restoration.get("event").getAsString());
        assertEquals("R110", restoration.get("alarmCode").getAsString());
        // The restoration carries the last fix's latitude, again with seven decimals.
        assertEquals("-34.6037000", restoration.get("latitude").getAsString());
        // The cancel also makes the service stop itself.
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void anSosRecordsAudioClipsAndPostsThemWithTheAlarm() throws Exception {
        server.object("config").addProperty("envioAudioAuto", 1);
        logIn();
        AlarmBackgroundService service = startAlarm(Constants.SOS, "E120", "R120");
        ShadowMediaRecorder recorder = Shadows.shadowOf(service.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // Audio is recorded from the microphone.
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        File clip = new File(recorder.getOutputPath());
        // Writes known bytes to the clip's output path, so the upload the server receives can be
        // compared with them.
        Files.write(clip.toPath(), "clip".getBytes(StandardCharsets.UTF_8));

        Thread.sleep(10000); // a clip lasts 10 s
        // Waits for any event whose audioFiles value is non-empty.
        waitFor("the audio event", () -> posted("SmartPanicsAlarmHandler").stream().anyMatch(e -> !e.get("audioFiles").getAsString().isEmpty()));
        // The server stored the file under the clip's name, with the same bytes.
        assertEquals("clip", new String(server.file(clip.getName()), StandardCharsets.UTF_8));
        JsonObject event = posted("SmartPanicsAlarmHandler").get(posted("SmartPanicsAlarmHandler").size() - 1);
        assertEquals("E120", event.get("alarmCode").getAsString());
        // The clip's file name is the IMEI, an underscore and the audioFiles value.
        assertEquals(clip.getName(), IMEI + "_" + event.get("audioFiles").getAsString());
    }

    @Test
    public void withSmsBackupEveryTrustedContactOfTheAlarmGetsOneSms() throws Exception {
        logIn();
        RenvaTroApplication.getAppContext().setSMSBackupEnabled(1);
        // Two contacts for the SOS; one number has a leading + and the other does not.
        AlarmUtils.setContacts(Constants.SOS, Arrays.asList(new Contact("Bruno", "+1100000002"), new Contact("Carla", "1100000003")));
        AlarmBackgroundService service = startAlarm(Constants.SOS, "E120", "R120");
        gpsFix(-34.6037, -58.3816, 12);
        // Waits until both texts have been recorded.
        waitFor("the texts", () -> RecordingSmsManager.SENT.size() >= 2);
        service.locationManagerFinishedWithCoords(null, -58.38, -34.6, 20, "GPS", 0, 0); // the next fix
        settle(500);
        // After the next fix, there are still two texts: each contact gets one for the alarm.
        assertEquals(2, RecordingSmsManager.SENT.size());
        // The numbers are compared as a set, in any order; "+1100000002" arrives without its +.
        assertEquals(new HashSet<>(Arrays.asList("1100000002", "1100000003")),
                new HashSet<>(Arrays.asList(RecordingSmsManager.SENT.get(0)[0], RecordingSmsManager.SENT.get(1)[0])));
        // The text names SOS and ends with the fix as latitude,longitude, here -34.6037,-58.3816.
        assertTrue(RecordingSmsManager.SENT.get(0)[1], RecordingSmsManager.SENT.get(0)[1].contains("SOS") && RecordingSmsManager.SENT.get(0)[1].endsWith("-34.6037,-58.3816"));
    }
}
