/*
 * Opens one camera, shows its preview and starts recording by itself once the preview surface has
 * a size. It writes a 320x240 MPEG-4 file with AAC audio and H.264 video to the path given to
 * newInstance, for at most 10 seconds. The host activity must implement OnVideoFragmentListener,
 * and it receives completion, error, cancel and time-limit events. A handler ticks a seconds
 * counter shown in mLabelTime while recording. On pause the fragment releases the recorder, then
 * the camera, and removes itself.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.io.IOException;

/**
 * Implements OnInfoListener so that the recorder can report the 10-second limit through onInfo.
 */
public class VideoRecordFragment extends Fragment
        implements MediaRecorder.OnInfoListener {

    private static final String TAG = VideoRecordFragment.class.getSimpleName();
    private static final String EXTRA_VIDEO_PATH = "VIDEOPATH";
    private static final String EXTRA_CAMERA_FRONT = "CAMERA_FRONT";
    private OnVideoFragmentListener mListener;
    private Camera mCamera = null;
    private MediaRecorder mMediaRecorder;
    private FrameLayout mLayCameraPreview;
    private MyCameraPreview mPreview;

    private TextView mLabelTime;
    private ImageView mImgRecord;
    private RelativeLayout mLayTimer;
    private String mPath; //vVideoPath

    private Context mContext;

    /**
     * Becomes true only after MediaRecorder.start succeeds; it stops surfaceChanged from starting
     * a second recording and chooses the branch in stopRecording.
     */
    boolean mIsRecording = false;

    private Handler mRecordingTimerHandler;
    /**
     * Whole seconds counted by the timer runnable; stopRecording uses it to tell a completed
     * recording from a cancelled one, then resets it.
     */
    private int mRecordingTime = 0;

    /**
     * Adds one second and shows it as "00:ss", where the seconds are the count modulo 60. For
     * example, 7 gives "00:07" and 12 gives "00:12". It re-posts itself every 1000 ms until
     * stopTimerHandler clears the handler.
     */
    private Runnable mRecordingTimerRunnable = new Runnable() {
        @Override
        public void run() {
            mRecordingTime++;

            long seconds = mRecordingTime % 60;

            mLabelTime.setText("00:" + (seconds > 9 ? seconds : ("0" + seconds)));

            mRecordingTimerHandler.postDelayed(mRecordingTimerRunnable, 1000);
        }
    };

    /**
     * Puts the output path and camera flag in the arguments so that they survive fragment
     * recreation; onCreate reads the path back.
     */
    public static VideoRecordFragment newInstance(String path, boolean isUseFrontCamera) {
        VideoRecordFragment fragment = new VideoRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_VIDEO_PATH, path);
        bundle.putBoolean(EXTRA_CAMERA_FRONT, isUseFrontCamera);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        if (getArguments() != null) {
            mPath = getArguments().getString(EXTRA_VIDEO_PATH);
        }
        releaseCamera();
        mRecordingTimerHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.fragment_video_record, container, false);

        mLayCameraPreview = root.findViewById(R.id.fra_videorecord_camera_preview);
        mLayCameraPreview.setVisibility(View.VISIBLE);

        // Runs inside onCreateView, after onAttach has stored mContext, which the preview needs.
        startCamera();

        mLabelTime = root.findViewById(R.id.label_time);
        mImgRecord = root.findViewById(R.id.record_icon);

        mLayTimer = root.findViewById(R.id.fra_videorecord_lay_timer);

        return root;
    }

    /**
     * Keeps the context for the camera preview and fails fast if the host does not implement
     * OnVideoFragmentListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        try {
            mListener = (OnVideoFragmentListener) context;
        } catch (ClassCastException e) {
            throw new RuntimeException(context.toString() + " must implement OnVideoFragmentListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * On success, rotates the preview to portrait, adds the preview view and lets its surface
     * callback start recording. A null camera is reported to the host as an error.
     */
    private void startCamera() {
        mCamera = getCameraInstance();

        if (mCamera != null) {
            mCamera.setDisplayOrientation(90);
            mPreview = new MyCameraPreview(mContext, mCamera);
            mLayCameraPreview.addView(mPreview);

            mPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {

                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    // Recording starts as soon as the preview surface has a size, with no user
                    // action. A later size change while recording keeps the running recorder.
                    if (!mIsRecording) {
                        startRecording();
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }
            });
        } else {
            if (mListener != null)
                mListener.onVideoRecordError();
        }
    }

    /**
     * An app config value of 2 requests the front camera, and any other value the back one. When
     * no camera matches, null is returned without a report here. An exception from Camera.open is
     * reported here.
     */
    public Camera getCameraInstance() {
        Camera c = null;
        try {
            int idCamera = findCamera(RenvaTroApplication.getAppConfigData().getEnvioVideoAuto() == 2);
            if (idCamera >= 0)
                c = Camera.open(idCamera);
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
            if (mListener != null)
                mListener.onVideoRecordError();
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * After this, every listener call guarded by a null check is skipped.
     */
    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops the timer before the views go, so the runnable no longer writes to mLabelTime.
     */
    @Override
    public void onDestroyView() {
        stopTimerHandler();

        super.onDestroyView();
    }

    // true selects the front facing camera, false the back facing one; a single camera is always used
    private int findCamera(boolean isFrontCamera) {
        int cameraId = -1;
        //get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        //for every camera check
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            // When front is false, the first clause matches the first back-facing camera. When
            // front is true, the first and third clauses match the first camera that is not
            // back-facing. For example, cameras [back 0, front 1] give 1 when front is requested;
            // with no match or no camera at all, -1 is returned.
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) == !isFrontCamera || numberOfCameras == 1
                    || ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) && isFrontCamera)) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * The recorder is released first because releaseMediaRecorder relocks mCamera, which must
     * still exist. Removing the fragment afterwards means this instance never resumes with a
     * released camera.
     */
    @Override
    public void onPause() {
        super.onPause();

        releaseMediaRecorder();      // if you are using MediaRecorder, release it first
        releaseCamera();
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    public void showLayRecordTime(boolean isShow) {
        if (isShow) {
            mLayTimer.setVisibility(View.VISIBLE);
        } else {
            mLayTimer.setVisibility(View.GONE);
        }
    }

    /**
     * Recording counts as started only after prepare and start both succeed; the first timer tick
     * follows one second later. Any failure releases the recorder and reports an error to the
     * host.
     */
    public void startRecording() {

        if (prepareMediaRecorder()) {
            try {
                mMediaRecorder.start();

                showLayRecordTime(true);

                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.beat);
                mImgRecord.startAnimation(anim);

                mIsRecording = true;
                mRecordingTimerHandler.postDelayed(mRecordingTimerRunnable, 1000);
            } catch (Exception e) {
                e.printStackTrace();
                releaseMediaRecorder();

                if (mListener != null)
                    mListener.onVideoRecordError();
            }
        } else {
            releaseMediaRecorder();

            if (mListener != null)
                mListener.onVideoRecordError();
        }
    }


    /**
     * When stop succeeds and at least one timer tick ran, the host gets onVideoRecordComplete; a
     * stop within the first second is reported as a cancel. Calling it when no recording is
     * running reports a cancel.
     */
    public void stopRecording() {
        if (mIsRecording) {
            stopTimerHandler();


            boolean stopped = false;
            try {
                mMediaRecorder.stop();
                stopped = true;
            } catch (Exception e) {
                if (mListener != null)
                    mListener.onVideoCancelBeforeStart();
            }
            releaseMediaRecorder();
            mCamera.lock();
            mIsRecording = false;
            showLayRecordTime(false);

            // A failed stop was reported as cancelled above. A recording that stopped before the
            // first one-second tick is reported as cancelled, not as complete.
            if (stopped && mRecordingTime >= 1) {
                mListener.onVideoRecordComplete();
            } else if (stopped) {
                mListener.onVideoCancelBeforeStart();
            }

            mRecordingTime = 0;
        } else {
            if (mListener != null)
                mListener.onVideoCancelBeforeStart();
        }
    }

    public void stopTimerHandler() {
        mRecordingTimerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reset and release free the recorder, and lock hands the camera back to this process, which
     * prepareMediaRecorder had unlocked. A recorder exists only after a camera was opened, so
     * mCamera is set here.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();   // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
            mCamera.lock();           // lock camera for later use
        }
    }

    /**
     * The camera must be unlocked before the recorder can use it. Sources are set before the
     * output format, and the format before size and encoders, as MediaRecorder requires. It
     * returns false when there is no camera or prepare fails.
     */
    private boolean prepareMediaRecorder() {
        if (mCamera != null) {
            mCamera.unlock();

            mMediaRecorder = new MediaRecorder();

            mMediaRecorder.setCamera(mCamera);

            // Set sources
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);


            mMediaRecorder.setVideoSize(320, 240);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // Reaching 10000 ms makes the recorder call onInfo with
            // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED.
            mMediaRecorder.setMaxDuration(10000);//10s
            // Set output file
            mMediaRecorder.setOutputFile(mPath);

            // Records from the same surface that MyCameraPreview displays.
            mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
            mMediaRecorder.setOnInfoListener(this);

            // Prepare configured MediaRecorder
            try {
                mMediaRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                releaseMediaRecorder();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Stops the preview before releasing the camera and clears the field so that a second call
     * does nothing.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release(); // release the camera for other applications
            mCamera = null;
        }
    }

    /**
     * Events sent to the host: file finished, failure to open or record, 10-second limit hit, and
     * stop before a full second (or with nothing recording).
     */
    public interface OnVideoFragmentListener {
        void onVideoRecordComplete();

        void onVideoRecordError();

        void onVideoTimeComplete();

        void onVideoCancelBeforeStart();
    }

    /**
     * Only the max-duration event is handled; the host is told, but the recorder is not stopped
     * here. A NullPointerException from that call is answered with onVideoRecordError.
     */
    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            try {
                mListener.onVideoTimeComplete();
            } catch (NullPointerException npe) {
                mListener.onVideoRecordError();
            }
        }
    }
}
