/*
 * After login, runs the app's image download with a callback that sets a flag, and waits for it.
 * It then checks that each branding image was requested exactly once, written non-empty to its
 * path and loaded, and that the UI is marked dirty. The alert icon gets its own wait because the
 * test does not rely on it being stored when the callback fires.
 */
package com.renvatro.android.smartpanicsNG.utils;

import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Downloading the dealer's branding images and alert icons (J74). */
public class ImageDownloadAsyncTaskTest extends ServerTestBase {

    @Test
    public void theBrandingImagesAndAlertIconsAreStoredAndShown() throws Exception {
        logIn();
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        final boolean[] finished = new boolean[1];
        RenvaTroApplication app = RenvaTroApplication.getAppContext();
        app.downloadAppImages(() -> finished[0] = true);
        waitFor("the branding images", () -> finished[0]);

        assertEquals(1, server.requests("/ANDROID/background-mdpi.png").size());
        assertEquals(1, server.requests("/ANDROID/logo-mdpi.png").size());
        assertEquals(1, server.requests("/ANDROID/images.png").size());
        assertTrue(new File(AppParams.PATH_IMAGE_BACKGROUND).length() > 0);
        assertTrue(new File(AppParams.PATH_IMAGE_LOGO).length() > 0);
        assertTrue(new File(AppParams.PATH_IMAGE_BACKGROUND_OLD).length() > 0);
        assertNotNull(app.getBGImageBitmap());
        assertTrue(app.isDirtyUI());

        // The alert with a code gets the icon named by it.
        waitFor("the alert icon", () -> new File(AppParams.PATH_EXTRA_BUTTONS, "E130.png").length() > 0);
        assertEquals(1, server.requests("/ExtraButtons/E130.png").size());
    }
}
