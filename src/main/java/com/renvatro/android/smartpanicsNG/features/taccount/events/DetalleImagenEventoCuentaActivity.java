/*
 * Shows one event image full screen. onCreate reads the image URL from the INFO extra before
 * findAndInitViews, which sets an upper-case title and downloads the bitmap with ImageAsyncTask.
 * The activity stays open only if the download returns a bitmap.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.utils.ImageAsyncTask;
import com.renvatro.android.smartpanicsNG.utils.ImageAsyncTaskListener;

import java.util.Locale;

public class DetalleImagenEventoCuentaActivity extends RenvaTroActivity {
    static final String TAG = DetalleImagenEventoCuentaActivity.class.getSimpleName();

    public static String INFO = "INFO";

    TextView title;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalle_imagen_evento_cuenta_activity);
        Log.d(TAG, "onCreate");

        // Must be read before findAndInitViews, because the download started there uses this
        // value.
        url = getIntent().getStringExtra(INFO);

        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {

        title = findViewById(R.id.text_title);
        title.setText(getString(R.string.awcc_event_images).toUpperCase(Locale.US));

        final ImageView imageView = findViewById(R.id.image_view);
        new ImageAsyncTask(new ImageAsyncTaskListener() {
            @Override
            public void onFinished(final Bitmap bitmap) {
                // A null bitmap is taken as a failed download, so the user sees a connection error
                // and the activity closes instead of showing an empty image.
                if (bitmap != null) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                } else {
                    Toast.makeText(DetalleImagenEventoCuentaActivity.this, R.string.connection_error_android, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }).execute(url);
    }
}
