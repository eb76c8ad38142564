/*
 * Checks the recorded-calls screen opened from the account entry. Once the list holds one row, the
 * test compares that row's texts and its title background colour. Tapping the row must then start
 * the audio player with the recording's URL and name.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.calls;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.common.audioplayer.AudioPlayerActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.AccountTestBase;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class LlamadasCuentaActivityTest extends AccountTestBase {

    @Test
    public void listsTheRecordingsAndPlaysTheTappedOne() throws Exception {
        LlamadasCuentaActivity screen = openEntry(R.string.recorded_calls, LlamadasCuentaActivity.class);
        final RecyclerView list = screen.findViewById(R.id.list);
        // Rows are bound only after the server answers, so the test waits for exactly one laid-out
        // child before it reads any text.
        waitFor("the recordings", () -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("10/12/2026 9:29:10 AM", "E120 Panic", "Duration: 01:42"), texts(list));
        // The colour is read from the title layout's ColorDrawable, so that background must stay a
        // plain colour drawable or the cast fails.
        assertEquals(0xFFCC0000, ((ColorDrawable) list.getChildAt(0).findViewById(R.id.layoutTitle).getBackground()).getColor());

        list.getChildAt(0).performClick();
        Intent player = waitForStartedActivity(AudioPlayerActivity.class);
        // The audio URL is the stub server's base plus the recording path. The name asserted next
        // is that file name without its directory or extension.
        assertEquals(server.base() + "/Calls/call-100-1.mp3", player.getStringExtra(AudioPlayerActivity.KEY_AUDIO_URL));
        assertEquals("call-100-1", player.getStringExtra(AudioPlayerActivity.KEY_AUDIO_NAME));
    }
}
