/*
 * Tests the video the running-alarm screen records by itself when the config's envioVideoAuto flag
 * is set. Setup sets that flag before logIn. The fragment in video_container starts recording once
 * its preview surface gets a size, and keeps the same recorder on later size changes. On the
 * max-duration info it uploads the file and posts its name with the alarm event, then hides the
 * container. Without a registered camera, the fragment is still added but its container stays
 * hidden.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The video recorded by itself when an SOS starts (J56), on the running-alarm screen. */
public class VideoRecordFragmentTest extends ServerTestBase {

    @Before
    public void videoWithEverySos() throws Exception {
        // Set before logIn, so the configuration fetched at login includes it.
        server.object("config").addProperty("envioVideoAuto", 1);
        logIn();
    }

    @Test
    public void theBackCameraRecordsUntilTheLimitAndTheVideoIsSentWithTheAlarm() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        FragmentActivity alarm = openAlarmScreen(Constants.SOS, "E120", "R120");
        VideoRecordFragment fragment = (VideoRecordFragment) alarm.getSupportFragmentManager().findFragmentById(R.id.video_container);

        // The preview gets its size: recording starts by itself.
        SurfaceView preview = (SurfaceView) ((ViewGroup) fragment.getView().findViewById(R.id.fra_videorecord_camera_preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric does not run the surface callbacks, so the test calls surfaceChanged itself
        // with a 320x240 size.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceChanged(holder, 0, 320, 240);
        // The timer reaching 00:02 shows that recording is running.
        waitFor("two seconds of video", () -> "00:02".equals(((TextView) fragment.getView().findViewById(R.id.label_time)).getText().toString()));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.fra_videorecord_lay_timer).getVisibility());
        // A later size change (a layout pass) keeps the running recorder.
        MediaRecorder recorder = ReflectionHelpers.getField(fragment, "mMediaRecorder");
        // Swapped dimensions act as a later layout pass; the recorder object must not be replaced.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceChanged(holder, 0, 240, 320);
        assertSame(recorder, ReflectionHelpers.getField(fragment, "mMediaRecorder"));

        // What the camera recorded, then the recorder's 10-second limit.
        File video = new File(fragment.getArguments().getString("VIDEOPATH"));
        // Writes a few bytes to the file at the fragment's VIDEOPATH argument, so the upload has
        // content.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Calls onInfo directly, as the recorder would when it reaches its limit.
        fragment.onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);

        waitFor("the video event", () -> "Alert sent".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(server.file(video.getName()));
        JsonObject event = posted("SmartPanicsAlarmHandler").get(0);
        // The posted videoFiles value must match the part of the stored file's name after an
        // underscore.
        assertTrue(video.getName().endsWith("_" + event.get("videoFiles").getAsString()));
        // Once the video is sent, the container is hidden.
        assertEquals(View.GONE, alarm.findViewById(R.id.video_container).getVisibility());
    }

    @Test
    public void withoutACameraNothingIsRecorded() {
        FragmentActivity alarm = openAlarmScreen(Constants.SOS, "E120", "R120");
        // The fragment is added even without a camera; only the container's visibility shows that
        // nothing is recorded.
        assertNotNull(alarm.getSupportFragmentManager().findFragmentById(R.id.video_container));
        assertEquals(View.GONE, alarm.findViewById(R.id.video_container).getVisibility());
    }
}
