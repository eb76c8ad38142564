package com.renvatro.android.smartpanicsNG.features.common.audioplayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AudioPlayerPlayAgainTest extends ServerTestBase {

    @Test
    public void afterLeavingTheScreenWhilePlayingPlayPlaysAgain() throws Exception {
        logIn();
        // The player stands for a one-minute recording, whatever the file holds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<AudioPlayerActivity> controller = Robolectric.buildActivity(AudioPlayerActivity.class, new Intent()
                .putExtra(AudioPlayerActivity.KEY_AUDIO_URL, server.base() + "/ANDROID/call-0100.png")
                .putExtra(AudioPlayerActivity.KEY_AUDIO_NAME, "call-0100")).setup();
        final AudioPlayerActivity activity = controller.get();
        waitFor("the downloaded recording", () -> "01:00".equals(((TextView) activity.findViewById(R.id.tvEta)).getText().toString()));
        assertEquals(1, server.requests("call-0100").size());

        activity.findViewById(R.id.ibPlay).performClick();
        MediaPlayer player = ReflectionHelpers.getField(activity, "player");
        assertTrue(player.isPlaying());

        controller.pause().stop();
        assertFalse(player.isPlaying());
        controller.restart().resume();
        activity.findViewById(R.id.ibPlay).performClick();
        assertTrue(player.isPlaying());
    }
}
