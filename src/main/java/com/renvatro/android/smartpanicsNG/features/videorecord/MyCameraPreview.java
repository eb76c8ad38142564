package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview of VideoRecordFragment; the fragment adds its own holder callback to start
 * recording and sets the orientation.
 */
public class MyCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = MyCameraPreview.class.getSimpleName();
    private final Camera mCamera;

    public MyCameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
