/*
 * Lists the device's most recent images from the MediaStore, at most five, in a grid. A tap
 * returns the chosen image's file path to the calling activity as a RESULT_OK extra under PATH and
 * closes the screen. The image list is filled once, when the views are set up, and the click
 * handler reads from that same list.
 */
package com.renvatro.android.smartpanicsNG.features.common.gallery;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.GalleryImage;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends RenvaTroActivity {

    static final String TAG = GalleryActivity.class.getSimpleName();
    /**
     * Key under which the picked image's path is returned in the result intent.
     */
    public final static String PATH = "PATH";

    GridView listView;
    List<GalleryImage> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        Log.d(TAG, "onCreate");
        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        TextView tvTitle = findViewById(R.id.textView5);
        tvTitle.setText(getText(R.string.gallery).toString().toUpperCase());
        listView = findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
                // list is null only before getImages runs; a position always comes from the
                // adapter built on this same list.
                if (list != null) {
                    GalleryImage g = list.get(position);
                    Intent i = new Intent();
                    i.putExtra(PATH, g.getPath());
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });
        getImages();
    }

    private void getImages() {
        try {
            final String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN};
            // Newest photos first, so the five kept are the five most recent by date taken.
            final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
            final ContentResolver cr = getContentResolver();
            list = new ArrayList<>();
            int counter = 0;
            // Queries external storage images; the cursor can be null, and the check below then
            // leaves the list empty.
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Indexes follow the columns array: 1 is TITLE, 2 is DATA (the file path
                    // returned on tap), 5 is DATE_TAKEN.
                    GalleryImage g = new GalleryImage(cursor.getString(1),cursor.getString(2),cursor.getLong(5));
                    list.add(g);
                    counter ++;
                } while (cursor.moveToNext() && counter < 5);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // An empty result still sets an adapter, giving an empty grid.
            listView.setAdapter(new GalleryAdapter(this, list));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
