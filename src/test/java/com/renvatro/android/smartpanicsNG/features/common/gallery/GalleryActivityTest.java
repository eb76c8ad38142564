/*
 * Checks that GalleryActivity shows only the five newest of six pictures from the media store.
 * Tapping one must end the activity with RESULT_OK and that picture's file path under
 * GalleryActivity.PATH. SixPictures answers every query with the same six rows, ordering them by
 * the sort the activity asks for, so the grid's content depends on that sort request.
 */
package com.renvatro.android.smartpanicsNG.features.common.gallery;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.renvatro.android.smartpanicsNG.MediaStoreStandIn;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

public class GalleryActivityTest extends ServerTestBase {

    /** The device's media store: six pictures taken on days 1 to 6, listed in the order asked for. */
    public static class SixPictures extends MediaStoreStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor pictures = new MatrixCursor(projection);
            // Only an exact match of DATE_TAKEN + " DESC" flips the order; any other sortOrder,
            // null included, yields days 1 to 6 ascending.
            boolean newestFirst = (MediaStore.Images.Media.DATE_TAKEN + " DESC").equals(sortOrder);
            for (int i = 1; i <= 6; i++) {
                int day = newestFirst ? 7 - i : i;
                // addRow needs exactly as many values as the projection has columns. The last
                // value is the day in milliseconds, for example day 5 gives 5 * 86400000 =
                // 432000000.
                pictures.addRow(new Object[]{day, "IMG_" + day, "/sdcard/DCIM/IMG_" + day + ".jpg", "image/jpeg", 1000, day * 86400000L});
            }
            return pictures;
        }
    }

    @Test
    public void offersTheFiveNewestPicturesAndReturnsTheTappedOne() throws Exception {
        logIn();
        // Registered before the activity is built, so the activity's first media query already
        // reaches SixPictures.
        Robolectric.setupContentProvider(SixPictures.class, MediaStore.AUTHORITY);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.list);
        assertEquals(5, grid.getAdapter().getCount());

        // In newest-first order, position 1 holds day 7 - 2 = 5, which is why IMG_5 is the
        // expected path.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("/sdcard/DCIM/IMG_5.jpg", Shadows.shadowOf(activity).getResultIntent().getStringExtra(GalleryActivity.PATH));
    }
}
