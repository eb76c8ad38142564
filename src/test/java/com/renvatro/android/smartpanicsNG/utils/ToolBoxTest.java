/*
 * Tests two utilities: the generated device id with the battery reading, and rotation of a photo
 * whose EXIF data marks it as sideways.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import androidx.exifinterface.media.ExifInterface;

import com.renvatro.android.smartpanicsNG.ServerTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.UUID;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The device and photo utilities (J76). */
public class ToolBoxTest extends ServerTestBase {

    @Test
    public void theDeviceIdIsMadeOnceAndKeptAndTheBatteryIsReadFromTheSystem() {
        Application app = RuntimeEnvironment.getApplication();
        String first = ToolBox.getDeviceImei(app);
        // UUID.fromString throws unless the id is a UUID, so this line is the check.
        UUID.fromString(first);
        assertEquals(first, ToolBox.getDeviceImei(app));
        // The id is kept under "imei" in the default preferences, which is how the second call
        // gets the same value.
        assertEquals(first, PreferenceManager.getDefaultSharedPreferences(app).getString("imei", null));

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // Level 45 out of scale 50 gives 45 / 50 = 90 percent.
        assertEquals(90f, ToolBox.getBatteryLevel(app), 0.01f);
    }

    @Test
    public void aPhotoTakenSidewaysIsTurnedAndRewritten() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sideways.jpg");
        // An 80×60 JPEG is written, then tagged as rotated 90°, so the result should swap to 60
        // wide and 80 high.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // The bytes are read before rotation so the later comparison shows the file was rewritten.
        byte[] taken = java.nio.file.Files.readAllBytes(photo.toPath());

        Bitmap shown = new PhotoRotation(photo.getPath()).rotateImageAndReplaceFileIfNeeded(300, 300);
        assertEquals(60, shown.getWidth());
        assertEquals(80, shown.getHeight());
        // The turned picture replaces the file.
        assertFalse(java.util.Arrays.equals(taken, java.nio.file.Files.readAllBytes(photo.toPath())));
    }
}
