/*
 * Records a video of at most 10 seconds from the device's back camera into the file path passed in
 * the PATH extra. onCreate reads the path and builds the preview, and onResume opens the camera
 * and hands it to the preview. The capture button first sets up a MediaRecorder on that camera,
 * then starts it along with a one-second timer that updates the time label. Recording stops when
 * the button is pressed again, the duration limit is reached or the activity pauses, each of which
 * sets RESULT_OK and closes the screen. Back press stops and closes without setting a result.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;

import java.util.Timer;
import java.util.TimerTask;

public class RecordVideoActivity extends Activity implements MediaRecorder.OnInfoListener {

    /**
     * Video record output file path.
     */
    public static final String PATH = "PATH";
    static final String TAG = RecordVideoActivity.class.getSimpleName();

    private AppCompatButton switchCamera, capture;
    private TextView labelTime;
    private ImageView recordIcon;
    private boolean cameraFront = false;
    private CameraPreview mPreview;
    private Camera mCamera;
    private MediaRecorder mediaRecorder;
    private Context myContext;
    private LinearLayout cameraPreview;
    private Timer timer;
    /**
     * Output file for the recorder, read from the PATH extra; it is null when the extra is absent.
     */
    String path;
    /**
     * Seconds elapsed in the current recording, shown by refreshTime.
     */
    int time = 0;
    /**
     * Decides whether a capture click stops the recording or starts a new one.
     */
    boolean recording = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_video);
        Log.d(TAG, "onCreate");

        // Keeps the display awake while the preview and recording run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        myContext = this;

        Intent intent = getIntent();
        path = intent.getStringExtra(PATH);

        // Runs before any camera is open; onResume opens one and passes it to the preview.
        initialize();
    }

    /**
     * Returns the index of the first back-facing camera, or -1 when there is none. For example,
     * with camera 0 facing front and camera 1 facing back, it returns 1.
     */
    private int findBackFacingCamera() {
        int cameraId = -1;
        //Search for the back facing camera
        //get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        //for every camera check
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                cameraFront = false;
                break;
            }
        }
        return cameraId;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hasCamera(myContext)) {
            finish();
        }
        // A camera is opened only when none is held; onPause releases it and sets it to null, so
        // each resume reopens it.
        if (mCamera == null) {
            releaseCamera();
            chooseCamera();
        }
    }

    public void initialize() {

        cameraPreview = findViewById(R.id.camera_preview);

        // mCamera is still null here; chooseCamera later passes the opened camera through
        // refreshCamera.
        mPreview = new CameraPreview(myContext, mCamera);
        cameraPreview.addView(mPreview);

        capture = findViewById(R.id.button_capture);
        capture.setOnClickListener(captureListener);
        capture.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.icon_button_video), null, null);

        labelTime = findViewById(R.id.label_time);
        // The timer label stays hidden until a recording starts.
        labelTime.setVisibility(View.GONE);

        recordIcon = findViewById(R.id.record_icon);
    }

    public void chooseCamera() {
        int cameraId = findBackFacingCamera();
        // Without a back camera nothing is opened and mCamera stays null, so preparing the
        // recorder later fails.
        if (cameraId >= 0) {
            //open the backFacingCamera
            //refresh the preview
            mCamera = Camera.open(cameraId);
            // Turns the preview 90 degrees for portrait display.
            mCamera.setDisplayOrientation(90);

            Camera.Parameters parameters = mCamera.getParameters();
            parameters.set("orientation", "portrait");
            // Rotation 90 is requested both through the typed setter and the raw parameter key.
            parameters.setRotation(90);
            parameters.set("rotation", 90);
            mCamera.setParameters(parameters);

            mPreview.refreshCamera(mCamera);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A running recording is stopped first, keeping what was recorded, since the camera it
        // uses goes next; stopRecording closes the screen.
        if (mediaRecorder != null) {
            stopRecording();
        }
        //when on Pause, release camera in order to be used from other applications
        releaseCamera();
    }

    private boolean hasCamera(Context context) {
        //check if the device has camera
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }

    OnClickListener captureListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (recording) {
                stopRecording();
            } else {
                // finish() does not stop this method, so it returns here and nothing is started.
                if (!prepareMediaRecorder()) {
                    Toast.makeText(RecordVideoActivity.this, R.string.video_recording_error_android, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                // The click already runs on the UI thread, so this runnable runs at once, before
                // recording is set true.
                RecordVideoActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            mediaRecorder.start();

                            labelTime.setVisibility(View.VISIBLE);
                            capture.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(RecordVideoActivity.this, R.drawable.icon_button_stop), null, null);
                            Animation startAnimation = AnimationUtils.loadAnimation(RecordVideoActivity.this, R.anim.beat);
                            recordIcon.setVisibility(View.VISIBLE);
                            recordIcon.startAnimation(startAnimation);

                            // Resets the counter so the label starts at 00:00.
                            time = 0;

                            refreshTime();

                            // The timer first fires after one second and then every second on its
                            // own thread, so each tick posts the counter update back to the UI
                            // thread, where views may be changed.
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            time++;
                                            refreshTime();

                                        }
                                    });
                                }
                            }, 1000L, 1000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

                recording = true;
            }
        }
    };

    private void refreshTime() {
        // Formats the seconds as 00:SS; for example, 7 gives "00:07" and 10 gives "00:10". The
        // 10-second recording limit keeps the value below a minute.
        labelTime.setText("00:" + (time > 9 ? time : ("0" + time)));
    }

    /**
     * Besides freeing the recorder, this locks the camera again, because prepareMediaRecorder
     * unlocked it so the recorder could use it.
     */
    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            if (mCamera != null) {
                mCamera.lock();
            }
        }
    }

    /**
     * MediaRecorder requires this order: camera, then sources, then output format, then size and
     * encoders, then output file, and prepare last. Any exception releases the recorder and
     * returns false.
     */
    private boolean prepareMediaRecorder() {
        try {
            mediaRecorder = new MediaRecorder();
            // The camera must be unlocked before setCamera; when mCamera is null this throws, and
            // the failure path below handles it.
            mCamera.unlock();

            mediaRecorder.setCamera(mCamera);
            mediaRecorder.setOrientationHint(90);

            // Set sources
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            // Set output format
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoSize(320, 240);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // After 10000 ms the recorder stops itself and reports
            // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to onInfo.
            mediaRecorder.setMaxDuration(10000);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.setOnInfoListener(this);

            mediaRecorder.prepare();

        } catch (Exception e) {
            e.printStackTrace();
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    private void releaseCamera() {
        // release camera

        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Always finishes the activity and releases the recorder, even when stop() throws; RESULT_OK
     * is set only when stop succeeds.
     */
    private void stopRecording() {
        // The timer is null when no recording was ever started.
        if (timer != null) {
            timer.cancel();
        }

        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example right after start. In that case the catch block still releases the recorder.
            recordIcon.clearAnimation();
            // stop recording and release the recorder
            mediaRecorder.stop();  // stop the recording

            releaseMediaRecorder(); // release the MediaRecorder object

            recording = false;
            setResult(RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
            releaseMediaRecorder();
        } finally {
            finish();
        }

    }

    /**
     * Receives the duration-limit event set up in prepareMediaRecorder and ends the recording as
     * the stop button does.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording();
        }
    }

    /**
     * Stops and releases the recorder, then the camera it used, and closes the activity without
     * setting a result.
     */
    @Override
    public void onBackPressed() {
        // Stops the timer first so that no tick updates the label after the recorder is gone.
        if (timer != null) {
            timer.cancel();
        }
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when stop threw, so the camera is relocked before being released.
        releaseMediaRecorder();
        releaseCamera();
        super.onBackPressed();
    }
}
