/*
 * Activity that sets its layout and puts a VideosFragment, with an empty argument bundle, into
 * R.id.container. The fragment is added only when there is no saved state, so after recreation the
 * restored fragment is kept rather than stacked twice.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.os.Bundle;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class VideosCuentaActivity extends RenvaTroActivity {

    static final String TAG = VideosCuentaActivity.class.getSimpleName();

    private boolean redraw = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.videos_cuenta_activity);

        Log.d(TAG, "onCreate");

        findAndInitViews();

        if (savedInstanceState == null) {
            VideosFragment fragment = new VideosFragment();
            Bundle arguments = new Bundle();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected void findAndInitViews() {

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The background image is reapplied after every resume, not only on creation.
        setBackgroundImage();
    }

}
