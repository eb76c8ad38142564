/*
 * Tests the video groups manager against groups kept in shared preferences through
 * VideogroupSharedPreferenceRepository. Setup stores one group of ten cameras and opens the Videos
 * tab. Each test opens the manager from the intent the tab started, switches videos on or off, and
 * reads the stored groups back as "name/viewType/count" strings. The tests cover when saving is
 * enabled, the nine-video cap, an empty intent, and editing an existing group.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup;
import com.renvatro.android.smartpanicsNG.features.home.activities.FragmentHolderActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.videogrouppref.VideogroupSharedPreferenceRepository;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The video groups manager (J55), opened from the Videos tab. */
public class VideoGroupManagerActivityTest extends ServerTestBase {

    private ActivityController<FragmentHolderActivity> tab;
    private Activity videosTab;
    private Activity manager;

    @Before
    public void tenCamerasInAGroup() {
        StringBuilder videos = new StringBuilder("[");
        // Builds ten videos with uids 1 to 10, putting commas before every entry but the first.
        for (int i = 1; i <= 10; i++) {
            videos.append(i > 1 ? "," : "").append("{\"videoUid\":").append(i).append(",\"name\":\"Cam ").append(i)
                    .append("\",\"description\":\"Door ").append(i).append("\"}");
        }
        // Wraps them in a one-group array with view type 3.
        String group = "[{\"groupName\":\"Home cams\",\"viewType\":3,\"group\":" + videos + "]}]";
        // The TypeToken makes Gson build an ArrayList of VideoGroup rather than of generic maps.
        VideogroupSharedPreferenceRepository.saveVideoGroups(new Gson().fromJson(group, new TypeToken<ArrayList<VideoGroup>>() {}.getType()));
        // The controller is kept so a test can pause and resume the tab.
        tab = homeEntry(4); // the Videos tab
        videosTab = tab.get();
    }

    private void openManager(Runnable tap) {
        tap.run();
        // The manager is built from the intent that the tap started on the tab; idling then lets
        // it load its list.
        manager = Robolectric.buildActivity(VideoGroupManagerActivity.class,
                Shadows.shadowOf(videosTab).getNextStartedActivity()).setup().get();
        idle(300);
    }

    private void switchVideo(int position) {
        RecyclerView list = manager.findViewById(R.id.listVideos);
        // Scrolling first binds the row; findViewHolderForAdapterPosition gives null for rows that
        // are not laid out.
        list.scrollToPosition(position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.swVideoAdd).performClick();
        idle(100);
    }

    private static List<String> stored() {
        List<String> out = new ArrayList<>();
        for (VideoGroup g : VideogroupSharedPreferenceRepository.getVideoGroups()) {
            // For example, "Home cams/3/10" is the setup group: view type 3 with ten videos.
            out.add(g.getGroupName() + "/" + g.getViewType() + "/" + g.getGroup().size());
        }
        return out;
    }

    @Test
    public void aNewGroupIsSavedOnceItHasANameAndAVideo() {
        openManager(() -> videosTab.findViewById(R.id.btn_new_group).performClick());
        // Saving stays disabled with neither a name nor a video, and still disabled with only a
        // name.
        assertFalse(manager.findViewById(R.id.btnNewGroup).isEnabled());
        ((EditText) manager.findViewById(R.id.tietGroupName)).setText("Front");
        assertFalse(manager.findViewById(R.id.btnNewGroup).isEnabled());
        switchVideo(0);
        switchVideo(1);
        // The two-column button makes the new group's stored view type 2.
        manager.findViewById(R.id.ib2Col).performClick();
        assertTrue(manager.findViewById(R.id.btnNewGroup).isEnabled());

        manager.findViewById(R.id.btnNewGroup).performClick();
        idle(300);
        assertTrue(manager.isFinishing());
        // The new group is appended after the existing one.
        assertEquals("[Home cams/3/10, Front/2/2]", stored().toString());
    }

    @Test
    public void aGroupTakesNineVideosAtMost() {
        openManager(() -> videosTab.findViewById(R.id.btn_new_group).performClick());
        ((EditText) manager.findViewById(R.id.tietGroupName)).setText("All");
        // Ten taps: the tenth is refused with the toast, so nine videos are kept, stored with view
        // type 1.
        for (int i = 0; i < 10; i++) switchVideo(i);
        assertEquals("Select videos to add", ShadowToast.getTextOfLatestToast());
        manager.findViewById(R.id.btnNewGroup).performClick();
        assertEquals("[Home cams/3/10, All/1/9]", stored().toString());
    }

    @Test
    public void opensWithoutAVideoList() {
        // An empty intent must still open the screen, with an empty list.
        manager = Robolectric.buildActivity(VideoGroupManagerActivity.class, new Intent()).setup().get();
        idle(300);
        assertEquals(0, ((RecyclerView) manager.findViewById(R.id.listVideos)).getAdapter().getItemCount());
    }

    @Test
    public void anEditedGroupIsSavedAtTheEnd() {
        List<VideoGroup> two = VideogroupSharedPreferenceRepository.getVideoGroups();
        VideoGroup backyard = new Gson().fromJson("{\"groupName\":\"Backyard\",\"viewType\":1,\"group\":[{\"videoUid\":4,\"name\":\"Cam 4\",\"description\":\"Door 4\"}]}", VideoGroup.class);
        two.add(backyard);
        // Saves the setup group plus Backyard; the tab is paused and resumed before its list is
        // tapped.
        VideogroupSharedPreferenceRepository.saveVideoGroups(new ArrayList<>(two));
        tab.pause().resume();
        ListView groups = videosTab.findViewById(R.id.list);
        // Row 0 is "Home cams", the setup group.
        openManager(() -> groups.performItemClick(null, 0, 0));

        ((EditText) manager.findViewById(R.id.tietGroupName)).setText("Home");
        // Turns off Cam 10, leaving nine videos; the edited group is saved renamed and after
        // Backyard.
        switchVideo(9);
        manager.findViewById(R.id.btnNewGroup).performClick();
        assertEquals("[Backyard/1/1, Home/3/9]", stored().toString());
    }
}
