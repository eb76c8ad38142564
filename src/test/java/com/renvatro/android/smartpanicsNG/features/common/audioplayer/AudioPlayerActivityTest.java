/*
 * Tests the audio player screen, which takes a recording URL and name from the intent, downloads
 * the file to external storage under SmartPanics/Calls, shows its length in tvEta and plays it.
 * ShadowMediaPlayer does not decode files, so each test first tells it the duration to report, or
 * the error to raise, for the data source. The MediaPlayer is read from the screen by reflection
 * so its state can be checked. The tests cover the single download and seeking, finishing without
 * a URL, releasing the player through the lifecycle, and a cached file that is not audio.
 */
package com.renvatro.android.smartpanicsNG.features.common.audioplayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AudioPlayerActivityTest extends ServerTestBase {

    private static AudioPlayerActivity open(Intent intent) {
        // setup drives the screen to resumed, so the download has started when this returns.
        return Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void downloadsTheRecordingOnceAndPlaysIt() throws Exception {
        // The screen is expected to cache call-100-1 at this path. A 102000 ms duration for this
        // Uri is shown as 102 s, that is "01:42".
        final File cached = new File(Environment.getExternalStorageDirectory(), "SmartPanics/Calls/call-100-1.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(cached)),
                new ShadowMediaPlayer.MediaInfo(102000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class)
                .putExtra(AudioPlayerActivity.KEY_AUDIO_URL, server.base() + "/Calls/call-100-1.mp3")
                .putExtra(AudioPlayerActivity.KEY_AUDIO_NAME, "call-100-1");
        final AudioPlayerActivity screen = open(intent);
        final TextView length = screen.findViewById(R.id.tvEta);
        waitFor("the recording", () -> length.getText().toString().equals("01:42"));
        // The cached file holds exactly the bytes the server served.
        assertEquals("ID3 recording call-100-1", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));

        screen.findViewById(R.id.ibPlay).performClick();
        MediaPlayer player = player(screen);
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(player).getState());
        screen.findViewById(R.id.ibNxtFive).performClick();
        // The main looper is run so the five-second skip is applied before the position is read,
        // with 250 ms tolerance.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, player.getCurrentPosition(), 250);

        // Opening the same recording again reads the cache, so the server still has one request
        // under /Calls/.
        open(intent);
        assertEquals(1, server.requests("/Calls/").size());
    }

    @Test
    public void closesWithoutARecording() {
        // An intent with no URL makes the screen finish at once.
        assertTrue(open(new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class)).isFinishing());
    }

    @Test
    public void afterLeavingTheScreenWhilePlayingPlayPlaysAgain() throws Exception {
        // The player stands for a one-minute recording, whatever the file holds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<AudioPlayerActivity> controller = Robolectric.buildActivity(AudioPlayerActivity.class, new Intent()
                .putExtra(AudioPlayerActivity.KEY_AUDIO_URL, server.base() + "/ANDROID/call-0100.png")
                .putExtra(AudioPlayerActivity.KEY_AUDIO_NAME, "call-0100")).setup();
        final AudioPlayerActivity activity = controller.get();
        waitFor("the downloaded recording", () -> "01:00".equals(((TextView) activity.findViewById(R.id.tvEta)).getText().toString()));
        assertEquals(1, server.requests("call-0100").size());

        activity.findViewById(R.id.ibPlay).performClick();
        MediaPlayer player = player(activity);
        assertTrue(player.isPlaying());

        // Stopping the screen pauses playback, and after restart the play button starts it again.
        controller.pause().stop();
        assertFalse(player.isPlaying());
        controller.restart().resume();
        activity.findViewById(R.id.ibPlay).performClick();
        assertTrue(player.isPlaying());

        // Paused, then closed: the player goes with the screen.
        activity.findViewById(R.id.ibPlay).performClick();
        controller.pause().stop().destroy();
        // END means the player was released when the screen was destroyed.
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(player).getState());
    }

    @Test
    public void aCachedFileThatIsNotAudioLeavesNothingToPlay() throws Exception {
        // The file is written beforehand where the screen caches "broken", and the shadow makes
        // loading it throw an IOException.
        File cached = new File(Environment.getExternalStorageDirectory(), "SmartPanics/Calls/broken.mp3");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "<html>".getBytes(StandardCharsets.UTF_8));
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(cached)), new IOException("not audio"));
        AudioPlayerActivity screen = open(new Intent().putExtra(AudioPlayerActivity.KEY_AUDIO_URL, server.base() + "/Calls/broken.mp3")
                .putExtra(AudioPlayerActivity.KEY_AUDIO_NAME, "broken"));
        screen.findViewById(R.id.ibPlay).performClick();
        // With no playable source, pressing play leaves the length at "00:00".
        assertEquals("00:00", ((TextView) screen.findViewById(R.id.tvEta)).getText().toString());
    }

    private static MediaPlayer player(AudioPlayerActivity screen) throws Exception {
        // Reads the private field named "player", so renaming that field breaks these tests.
        Field f = AudioPlayerActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        return (MediaPlayer) f.get(screen);
    }
}
