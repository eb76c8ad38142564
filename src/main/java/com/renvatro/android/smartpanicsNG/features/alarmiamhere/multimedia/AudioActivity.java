/*
 * Plays one streamed audio file and switches the button icon between play and pause to match.
 * onCreate builds the MediaPlayer and starts preparing it asynchronously. onPrepared sets the
 * prepared flag and starts playback, and button taps are ignored until then. When playback ends
 * the play icon comes back, and onDestroy releases the player.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail.IamHereDetailActivity;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

/**
 * Streams one remote audio file whose URL arrives in EXTRA_MULTI_URL; the button toggles play and
 * pause once the stream is prepared.
 */
public class AudioActivity extends RenvaTroActivity {

    private MediaPlayer player;
    /**
     * Guards the button so that isPlaying, start and pause are never called before preparation has
     * finished.
     */
    private boolean prepared = false;
    private ImageButton ibPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        findAndInitViews();
        setBackgroundImage();

        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                play();
            }
        });
        // Puts the play icon back when the file ends, so the next tap takes the else branch in the
        // click handler and starts playback again.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ibPlay.setImageDrawable(ContextCompat.getDrawable(AudioActivity.this, R.drawable.ic_btn_play));
            }
        });
        // setDataSource can throw on a missing or malformed URL. Any exception here shows the
        // connection error and closes the screen, so no unprepared player is left on display.
        try {
            player.setDataSource(getIntent().getStringExtra(IamHereDetailActivity.EXTRA_MULTI_URL));
            player.prepareAsync();
        } catch (Exception e) {
            Toast.makeText(this, R.string.connection_error_android, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void findAndInitViews() {
        ibPlay = findViewById(R.id.ibPlay);
        ibPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!prepared) return;
                if (player.isPlaying()) {
                    player.pause();
                    ibPlay.setImageDrawable(ContextCompat.getDrawable(AudioActivity.this, R.drawable.ic_btn_play));
                } else {
                    play();
                }
            }
        });
    }

    private void play() {
        player.start();
        ibPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_btn_pause));
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
