package com.renvatro.android.smartpanicsNG.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shrinks a photo in place before it is uploaded: EXIF rotation applied, longest side at most
 * MAX_SIDE pixels, stored as JPEG.
 */
public class ImageResizer {

    private static final String TAG = "@-ImageResizer";
    private static final int MAX_SIDE = 1024;
    private static final int JPEG_QUALITY = 80;

    /**
     * Returns false when the file cannot be decoded or rewritten; never throws.
     */
    public static boolean resize(File file) {
        try {
            Bitmap bitmap = new PhotoRotation(file.getPath()).rotateImageAndReplaceFileIfNeeded(MAX_SIDE, MAX_SIDE);
            if (bitmap == null) {
                return false;
            }
            int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longest > MAX_SIDE) {
                float scale = (float) MAX_SIDE / longest;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            FileOutputStream out = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.close();
            return written;
        } catch (Exception e) {
            Log.e(TAG, "resize failed: " + file, e);
            return false;
        }
    }
}
