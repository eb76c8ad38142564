/*
 * Opens the event image screen with a URL in its INFO extra and checks both outcomes. A URL the
 * server serves ends up as a bitmap in the image view, fetched in a single request. A URL the
 * server does not serve shows a connection-error toast and finishes the screen.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class DetalleImagenEventoCuentaActivityTest extends ServerTestBase {

    /**
     * setup() runs the whole start of the lifecycle, so the image request has begun before the
     * caller looks at the view.
     */
    private DetalleImagenEventoCuentaActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetalleImagenEventoCuentaActivity.class)
                .putExtra(DetalleImagenEventoCuentaActivity.INFO, url);
        return Robolectric.buildActivity(DetalleImagenEventoCuentaActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheEventImage() throws Exception {
        final ImageView image = open(server.base() + "/ANDROID/event-41.png").findViewById(R.id.image_view);
        // The drawable turns into a BitmapDrawable only once the download has been decoded, so the
        // wait keys on its type.
        waitFor("the image", () -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Exactly one recorded request for the path shows the image was fetched once for the
        // screen.
        assertEquals(1, server.requests("/ANDROID/event-41.png").size());
    }

    @Test
    public void aMissingImageReportsAConnectionErrorAndCloses() throws Exception {
        final DetalleImagenEventoCuentaActivity screen = open(server.base() + "/gallery/none.jpg");
        // The screen closes on its own after the failed load, so the wait is for isFinishing
        // rather than for a view.
        waitFor("the screen to close", screen::isFinishing);
        assertEquals("Connection error", ShadowToast.getTextOfLatestToast());
    }
}
