/*
 * Loads a photo file scaled down to roughly a requested size, rotates it to match its EXIF
 * orientation and, when a rotation was applied, overwrites the file with the rotated JPEG.
 * Decoding takes two passes: a bounds-only pass feeds calculateInSampleSize, then a sampled decode
 * produces the bitmap. The photo path given to the constructor is used by every step.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoRotation {

    private String mPhotoPath;

    public PhotoRotation(String photoPath) {
        mPhotoPath = photoPath;
    }

    public Bitmap rotateImageAndReplaceFileIfNeeded(int requiredWith, int requiredHeight) {
        Bitmap originalBitmap = getDecodeSampledBitmapFromResource(requiredWith, requiredHeight);
        Bitmap rotatedBitmap = getRotatedBitmap(originalBitmap);

        // Reference comparison works because getRotatedBitmap hands back the same object when no
        // rotation applies; compress writes no EXIF orientation, so a rewritten file is not
        // rotated again on a later call.
        if(originalBitmap != rotatedBitmap){
            copyRotatedImageToFile(rotatedBitmap);
        }

        return rotatedBitmap;
    }


    private Bitmap getDecodeSampledBitmapFromResource(int requiredWith, int requiredHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(mPhotoPath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, requiredWith, requiredHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(mPhotoPath, options);
    }

    /**
     * Example: a 4000x3000 photo with required 1000x750 gives halves 2000x1500; the loop doubles 1
     * to 2 to 4, stops at 500x375, and returns 4, decoding to 1000x750. An image already within
     * bounds returns 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int requiredWith, int requiredHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > requiredHeight || width > requiredWith) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= requiredHeight
                    && (halfWidth / inSampleSize) >= requiredWith) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private Bitmap getRotatedBitmap(Bitmap originalBitmap) {
        if(mPhotoPath != null) {
            try {
                ExifInterface exif = new ExifInterface(mPhotoPath);
                // Only the three rotation tags change the bitmap; undefined, normal and mirrored
                // orientations pass it through unchanged, as does an unreadable EXIF block.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        originalBitmap = rotateImage(originalBitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        originalBitmap = rotateImage(originalBitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        originalBitmap = rotateImage(originalBitmap, 270);
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Bitmap rotatedBitmap = originalBitmap;

        return rotatedBitmap;
    }

    /**
     * createBitmap returns a new bitmap built through the rotation matrix, with bilinear
     * filtering; for 90 and 270 degrees the width and height swap.
     */
    public static Bitmap rotateImage(Bitmap imageToRotate,
                               float rotateDegrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegrees);
        return Bitmap.createBitmap(imageToRotate, 0, 0,
                imageToRotate.getWidth(), imageToRotate.getHeight(),
                matrix, true);
    }

    /**
     * Overwrites the original photo in place as a quality-60 JPEG; an I/O failure is only printed,
     * which can leave a truncated file.
     */
    private void copyRotatedImageToFile(Bitmap rotatedBitmap) {
        try {
            File imageFile = new File(mPhotoPath);
            FileOutputStream out = new FileOutputStream(imageFile);

            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
