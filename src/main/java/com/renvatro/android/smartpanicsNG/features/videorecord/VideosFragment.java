/*
 * Shows one row per saved video group, read again in every onResume. A tap on a row opens
 * VideoGroupManagerActivity on that group's position, and the new-group button opens it for a new
 * group. Both intents carry the same JSON list of videos, which managerIntent gathers from all
 * saved groups.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.video.Video;
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup;
import com.renvatro.android.smartpanicsNG.sharedpreferences.videogrouppref.VideogroupSharedPreferenceRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The "videos" module: lists the saved video groups and opens VideoGroupManagerActivity to edit a
 * group or create a new one. The manager saves and closes without a result, so the groups are read
 * again on every resume.
 */
public class VideosFragment extends Fragment {

    /**
     * Intent key for the JSON list of videos handed to the manager.
     */
    private static final String EXTRA_VIDEO_LIST = "com.renvatro.android.myalomra.videolist";

    private ListView list;
    /**
     * Null until the first onResume; the click handlers use it, and they can only fire once the
     * list is on screen.
     */
    private ArrayList<VideoGroup> groups;

    public VideosFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(getString(R.string.videos_android).toUpperCase());
        list = view.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = managerIntent(false);
                // The row position is also the group's index in groups, because onResume adds the
                // names in the same order.
                intent.putExtra(VideoGroupManagerFragment.KEY_VG_POSITION, position);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.btn_new_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(managerIntent(true));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again here so edits saved by the manager show when the user comes back.
        groups = VideogroupSharedPreferenceRepository.getVideoGroups();
        List<String> names = new ArrayList<>();
        for (VideoGroup group : groups) {
            names.add(group.getGroupName());
        }
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    /**
     * The manager chooses from the videos it is given: every video already kept in a saved group,
     * each once.
     */
    private Intent managerIntent(boolean newGroup) {
        // Videos are deduplicated by uid, keeping the first copy: groups A (1, 2) and B (2, 3)
        // give 1, 2, 3.
        List<Video> videos = new ArrayList<>();
        List<Integer> uids = new ArrayList<>();
        for (VideoGroup group : groups) {
            for (Video video : group.getGroup()) {
                if (!uids.contains(video.getVideoUid())) {
                    uids.add(video.getVideoUid());
                    videos.add(video);
                }
            }
        }
        Intent intent = new Intent(getActivity(), VideoGroupManagerActivity.class);
        // Serialized with Gson, so the receiving screen must parse the list from this JSON string.
        intent.putExtra(EXTRA_VIDEO_LIST, new Gson().toJson(videos));
        intent.putExtra(VideoGroupManagerFragment.KEY_NEW_GROUP, newGroup);
        return intent;
    }
}
