package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.content.Context;
import android.hardware.Camera;

/**
 * Camera preview of VideoRecordFragment; the fragment adds its own holder callback to start
 * recording and sets the orientation.
 */
public class MyCameraPreview extends CameraPreview {

    public MyCameraPreview(Context context, Camera camera) {
        super(context, camera);
    }
}
