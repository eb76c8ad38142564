package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview of the recording screens. It may be built before a camera is open;
 * refreshCamera swaps the camera in and restarts the preview on this surface.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraPreview.class.getSimpleName();
    private Camera mCamera;
    private boolean surfaceReady;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    /**
     * Before the surface exists the camera is only kept; surfaceCreated starts it then.
     */
    public void refreshCamera(Camera camera) {
        if (mCamera != null && mCamera != camera) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                // a released camera has no preview to stop
            }
        }
        mCamera = camera;
        startPreview();
    }

    private void startPreview() {
        if (mCamera == null || !surfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The activity releases the camera.
    }
}
