package com.renvatro.android.smartpanicsNG.utils;

import android.graphics.Bitmap;

public interface ImageAsyncTaskListener {
    /**
     * The bitmap is null when the download failed.
     */
    void onFinished(Bitmap bitmap);
}
