/*
 * Tests the recording screen with Robolectric's camera and recorder shadows. openWithBackCamera
 * declares the camera feature and one back-facing camera, then open starts the screen with the
 * output file as the PATH extra. The tests read the private mediaRecorder field by reflection to
 * check the recorder's shadow state. They cover recording then stopping with OK, releasing on back
 * or pause, and closing at once without a camera feature.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecordVideoActivityTest extends ServerTestBase {

    /**
     * The recorder is expected to write exactly to this path in the cache directory.
     */
    private final String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4").getPath();

    private RecordVideoActivity openWithBackCamera() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing; together with the feature flag, this lets the screen
        // find a back camera.
        ShadowCamera.addCameraInfo(0, back);
        return open();
    }

    private RecordVideoActivity open() {
        return Robolectric.buildActivity(RecordVideoActivity.class, new Intent().putExtra(RecordVideoActivity.PATH, path)).setup().get();
    }

    @Test
    public void recordsFromTheBackCameraIntoTheGivenFileAndReturnsOk() {
        RecordVideoActivity activity = openWithBackCamera();

        View capture = activity.findViewById(R.id.button_capture);
        capture.performClick();
        // Reads the recorder by field name, so renaming mediaRecorder breaks this lookup.
        ShadowMediaRecorder recorder = Shadows.shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "mediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(path, recorder.getOutputPath());
        // The recorder is set to 320x240 with a 10,000 ms (10 s) limit, and the timer starts at
        // 00:00.
        assertEquals(320, recorder.getVideoWidth());
        assertEquals(240, recorder.getVideoHeight());
        assertEquals(10000, recorder.getMaxDuration());
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.label_time)).getText().toString());

        // A second tap stops the recording and finishes with OK.
        capture.performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWhileRecordingReleasesTheRecorder() {
        // Back drops the clip.
        RecordVideoActivity activity = openWithBackCamera();
        activity.findViewById(R.id.button_capture).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mediaRecorder");
        activity.onBackPressed();
        // Back releases the recorder; the result code is not checked here.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Shadows.shadowOf(recorder).getState());

        // Home or a call keeps what was recorded so far.
        ActivityController<RecordVideoActivity> controller = Robolectric.buildActivity(RecordVideoActivity.class,
                new Intent().putExtra(RecordVideoActivity.PATH, path)).setup();
        controller.get().findViewById(R.id.button_capture).performClick();
        recorder = ReflectionHelpers.getField(controller.get(), "mediaRecorder");
        // Pausing alone releases the recorder and sets OK, so the partial clip counts as a result.
        controller.pause();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Shadows.shadowOf(recorder).getState());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void aDeviceWithoutCameraClosesTheScreen() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        // Without FEATURE_CAMERA, the screen is already finishing right after setup.
        assertTrue(open().isFinishing());
    }
}
