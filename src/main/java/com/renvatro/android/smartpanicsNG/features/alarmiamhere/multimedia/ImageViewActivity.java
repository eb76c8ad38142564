/*
 * Loads one image in the background through ImageAsyncTask and shows it. The listener treats a
 * null bitmap as a failed load: it shows the connection error and finishes the activity instead of
 * leaving an empty view.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail.IamHereDetailActivity;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.utils.ImageAsyncTask;
import com.renvatro.android.smartpanicsNG.utils.ImageAsyncTaskListener;

/**
 * Shows one remote image whose URL arrives in EXTRA_MULTI_URL; closes when it cannot be loaded.
 */
public class ImageViewActivity extends RenvaTroActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        findAndInitViews();
        setBackgroundImage();

        // findAndInitViews has already run, which matters because onFinished writes to imageView.
        // The URL from the intent is the only entry of the array passed to execute.
        new ImageAsyncTask(new ImageAsyncTaskListener() {
            @Override
            public void onFinished(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    Toast.makeText(ImageViewActivity.this, R.string.connection_error_android, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }).execute(new String[]{getIntent().getStringExtra(IamHereDetailActivity.EXTRA_MULTI_URL)});
    }

    @Override
    protected void findAndInitViews() {
        imageView = findViewById(R.id.image_view);
    }
}
