/*
 * Drives the alert compose screen against the stub server after logging in. Each test opens the
 * screen with the extras that name the alert and give its code, then supplies a position,
 * attachments and text. It reads the event that the send button posts. Attachments come back
 * through answer(), which checks which screen was started for a result and hands it one. Uploads
 * must finish before send() is called. Other tests cover the group notification, short voice
 * notes, a position outside the dealer's area, a failed send and a missing camera permission.
 */
package com.renvatro.android.smartpanicsNG.features.talerts;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.gallery.GalleryActivity;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetGeofencesUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.NetworkResponseListener;
import com.renvatro.android.smartpanicsNG.features.videorecord.RecordVideoActivity;
import com.renvatro.android.smartpanicsNG.location.CustomLocationManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AlertaComposeActivityTest extends ServerTestBase {

    /**
     * The screen under test. open() replaces it and every helper below acts on it, so open() must
     * run first.
     */
    private AlertaComposeActivity activity;

    @Before
    public void login() throws Exception {
        logIn();
        // As the app's start does (SplashActivity), on this test's application.
        CustomLocationManager.setup();
    }

    /** The compose screen as the extra-alerts grid opens it for its "Robbery" alert. */
    private void openRobbery() {
        open(new Intent().putExtra(AlertaComposeActivity.EXTRA_NAME, "Robbery")
                .putExtra(AlertaComposeActivity.EXTRA_ICON, "").putExtra(AlertaComposeActivity.EXTRA_ALERT_CODE, "E130"));
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(AlertaComposeActivity.class, intent).setup().get();
        // Idling the main looper runs the work posted during startup before the test goes on.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a result to the screen the compose screen started for it. */
    private Intent answer(Class<? extends Activity> screen, Intent data) {
        // Takes the next intent started for a result, so results must be answered in the order the
        // screen asked for them.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // The started intent is handed back with RESULT_OK so the screen can match the result to
        // its request. data may be null, as the video case passes.
        Shadows.shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        return started.intent;
    }

    /**
     * Clicks send and waits for one post to the alarm handler, then returns its JSON body. A
     * second call in one test would still return the post at index 0.
     */
    private JsonObject send() throws Exception {
        activity.findViewById(R.id.sendButton).performClick();
        waitForPosts("SmartPanicsAlarmHandler", 1);
        return posted("SmartPanicsAlarmHandler").get(0);
    }

    @Test
    public void sendsTheAlertWithAGalleryPictureTheTextAndThePosition() throws Exception {
        openRobbery();
        gpsFix(-34.6037, -58.3816, 12.9f);

        activity.findViewById(R.id.buttonGallery).performClick();
        // A real 64x48 JPEG is written into the cache directory, so the upload has an actual image
        // file to send.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "door.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // The gallery's result carries only the file path. The screen uploads the file, and the
        // toast awaited below marks the end of that upload.
        answer(GalleryActivity.class, new Intent().putExtra(GalleryActivity.PATH, picture.getPath()));
        waitFor("the picture upload", () -> "Image sent".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) activity.findViewById(R.id.messageEditText)).setText("Two men at the door");
        JsonObject event = send();
        assertEquals("ALERT", event.get("event").getAsString());
        assertEquals("E130", event.get("alarmCode").getAsString());
        assertEquals(IMEI, event.get("imei").getAsString());
        assertEquals("-34.6037", event.get("latitude").getAsString());
        assertEquals("-58.3816", event.get("longitude").getAsString());
        // The accuracy of 12.9 passed in arrives as "12": the fraction is dropped, not rounded up.
        assertEquals("12", event.get("accuracy").getAsString());
        assertEquals("Two men at the door", event.get("text").getAsString());
        // This test loads no dealer area and gets "V"; the outside-the-area test below gets "I".
        assertEquals("V", event.get("geoFlag").getAsString());
        String image = event.get("imageFiles").getAsString();
        // The image field holds only eight digits, an underscore and six digits, with no
        // extension. The stored upload adds the IMEI and an underscore in front and ".jpg" after.
        assertTrue(image, image.matches("\\d{8}_\\d{6}"));
        // The server holds the upload under the name the event gives.
        assertNotNull(server.file(IMEI + "_" + image + ".jpg"));
        waitFor("the screen to close", () -> activity.isFinishing());
        assertEquals("Alert sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hereIAmWithAVideoNotifiesTheOtherMembersOfTheGroup() throws Exception {
        // The sender's own push token is set. The notification checked at the end goes to the
        // other member's token, not this one.
        RenvaTroApplication.getAppGlobalData().setPushToken("push-ana");
        open(new Intent().putExtra(AlertaComposeActivity.EXTRA_NAME, "Here I am")
                .putExtra(AlertaComposeActivity.EXTRA_ALERT_CODE, "SPEA").putExtra(AlertaComposeActivity.EXTRA_IS_ESTOY_AQUI, true));
        gpsFix(-34.6037, -58.3816, 12.9f);

        activity.findViewById(R.id.buttonVideo).performLongClick();
        // peek reads the recorder intent without consuming it, so answer() below can still take
        // and check it.
        ShadowActivity.IntentForResult recorder = Shadows.shadowOf(activity).peekNextStartedActivityForResult();
        // The recorder screen writes the clip where it is told.
        Files.write(new File(recorder.intent.getStringExtra(RecordVideoActivity.PATH)).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The recorder's result carries no data; the screen reads the clip from the path it gave
        // in the intent.
        answer(RecordVideoActivity.class, null);
        waitFor("the video upload", () -> "Video sent".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject event = send();
        assertEquals("SPEA", event.get("alarmCode").getAsString());
        String video = event.get("videoFiles").getAsString();
        // Unlike the image field, the video field keeps its ".mp4" extension, and the stored file
        // is the IMEI, an underscore and that name.
        assertTrue(video, video.matches("\\d{8}_\\d{6}\\.mp4"));
        assertNotNull(server.file(IMEI + "_" + video));

        waitFor("the screen to close", () -> activity.isFinishing());
        // The push goes out after the screen closes, and exactly one queue post is expected. Its
        // message must target the other member's token with the EVENT_IM_HERE type.
        assertEquals(1, server.requests("p_push_queue").size());
        String push = posted("p_push_queue").get(0).get("ppq_msg").getAsString();
        assertTrue(push, push.contains("\"to\":\"push-bruno\"") && push.contains("EVENT_IM_HERE"));
        assertTrue(ShadowToast.showedToast("Notification sent"));
    }

    @Test
    public void aVoiceNoteShorterThanThreeSecondsIsNotUploaded() throws Exception {
        openRobbery();
        View voice = activity.findViewById(R.id.buttonVoiceMessage);
        // Down and up are dispatched 500 ms apart on the same uptime base. Being under three
        // seconds, the press yields the hint and no upload request.
        long t = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor("the keep-pressed hint", () -> texts(activity.getWindow().getDecorView()).contains("Keep the button pressed"));
        // The voice button stays enabled after the short press.
        assertTrue(voice.isEnabled());
        assertEquals(0, server.requests("/rest/upload").size());
    }

    @Test
    public void aPositionOutsideTheDealersAreaWarnsOnceAndIsSentFlagged() throws Exception {
        // A one-element array lets the anonymous listener set a flag that the lambda in waitFor
        // can read. A local boolean could not be changed from inside the listener.
        final boolean[] loaded = new boolean[1];
        // The dealer's geofences are fetched before the screen opens, so the area is loaded when
        // the position arrives.
        new GetGeofencesUseCase().getGeofences(new NetworkResponseListener() {
            @Override
            public void onSuccess(int serviceId) {
                loaded[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        waitFor("the dealer's area", () -> loaded[0]);
        openRobbery();
        gpsFix(-34.92, -57.95, 12.9f);
        // The position given above lies outside the loaded area, and one warning dialog is shown
        // as soon as it arrives.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        // Accepting the warning still lets the alert be sent, carrying the "I" flag.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("I", send().get("geoFlag").getAsString());
        // Sending checked the position again, without a second warning.
        int warnings = 0;
        // Only dialogs whose message is the out-of-coverage text are counted, so any other dialog
        // shown during the send does not change the result.
        for (Dialog shown : ShadowAlertDialog.getShownDialogs()) {
            CharSequence message = Shadows.shadowOf((AlertDialog) shown).getMessage();
            if (message != null && message.toString().equals(string(R.string.my_alerts_out_of_coverage_area))) warnings++;
        }
        assertEquals(1, warnings);
    }

    @Test
    public void aFailedSendKeepsTheScreenWithTheError() throws Exception {
        openRobbery();
        // With the server stopped, the send cannot connect. The screen shows the login error toast
        // and is not finishing.
        server.stop();
        activity.findViewById(R.id.sendButton).performClick();
        waitFor("the error", () -> "Login error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutTheCameraPermissionOnlyTheGalleryIsOffered() {
        // CAMERA is denied before the screen opens, so the camera and video buttons are hidden at
        // startup while the gallery button stays visible.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        openRobbery();
        assertEquals(View.GONE, activity.findViewById(R.id.buttonCamara).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonVideo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonGallery).getVisibility());
    }
}
