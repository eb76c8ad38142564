/*
 * Bitmap utilities: rotation is passed on to PhotoRotation, and the overlay draws two bitmaps onto
 * a new ARGB_8888 bitmap.
 */
package com.renvatro.android.smartpanicsNG.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.renvatro.android.smartpanicsNG.utils.PhotoRotation;

public class ImageHelper {

    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        return PhotoRotation.rotateImage(source, angle);
    }

    /**
     * Draws overlayBitmap centred on top of bitmap1; the result has bitmap1's size and is mutable.
     */
    public static Bitmap bitmapOverlayToCenter(Bitmap bitmap1, Bitmap overlayBitmap) {
        // Half the size difference. For example, a base 200 wide and an overlay 50 wide give 75.
        // An overlay larger than the base gets a negative margin and is clipped.
        float marginLeft = (float) (bitmap1.getWidth() * 0.5 - overlayBitmap.getWidth() * 0.5);
        float marginTop = (float) (bitmap1.getHeight() * 0.5 - overlayBitmap.getHeight() * 0.5);
        Bitmap finalBitmap = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        // The identity matrix draws the base at the origin, unscaled.
        canvas.drawBitmap(bitmap1, new Matrix(), null);
        canvas.drawBitmap(overlayBitmap, marginLeft, marginTop, null);
        return finalBitmap;
    }
}
