/*
 * Streams one video into a VideoView, with a MediaController anchored to it for play, pause and
 * seek. The controller is attached in findAndInitViews, before onCreate sets the URI and calls
 * start, so the controls are ready as soon as playback begins.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail.IamHereDetailActivity;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

/**
 * Streams one remote video whose URL arrives in EXTRA_MULTI_URL, with the standard media controls.
 */
public class VideoPlayerActivity extends RenvaTroActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        findAndInitViews();
        setBackgroundImage();

        // start may be called before buffering finishes; VideoView begins playing once the stream
        // is prepared.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(IamHereDetailActivity.EXTRA_MULTI_URL)));
        videoView.start();
    }

    @Override
    protected void findAndInitViews() {
        videoView = findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
    }
}
