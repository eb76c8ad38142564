/*
 * Hosts a VideoGroupManagerFragment in the container, passing on the video list, the new-group
 * flag, and the group and its position when the intent carries them. It adds the fragment only on
 * first creation.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.os.Bundle;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class VideoGroupManagerActivity extends RenvaTroActivity{

	static final String TAG = VideoGroupManagerActivity.class.getSimpleName();

    /**
     * Left empty: this activity binds no views of its own.
     */
    @Override
	protected void findAndInitViews() {
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_group_manager);
        Log.d(TAG, "onCreate");
        findAndInitViews();
        setBackgroundImage();
        // On re-creation the fragment manager restores the existing fragment, so adding another
        // would duplicate it.
        if (savedInstanceState == null) {
            VideoGroupManagerFragment fragment = new VideoGroupManagerFragment();
            Bundle args = new Bundle();
            args.putString("com.renvatro.android.myalomra.videolist", getIntent().getStringExtra("com.renvatro.android.myalomra.videolist"));
            // A missing newGroup extra counts as a new group.
            args.putBoolean("com.renvatro.android.myalomra.newGroup", getIntent().getBooleanExtra("com.renvatro.android.myalomra.newGroup", true));
            // The group and its position are forwarded only when present, so an absent extra stays
            // absent for the fragment.
            if (getIntent().hasExtra("com.renvatro.android.myalomra.videoGroup")) {
                args.putString("com.renvatro.android.myalomra.videoGroup", getIntent().getStringExtra("com.renvatro.android.myalomra.videoGroup"));
            }
            if (getIntent().hasExtra("com.renvatro.android.myalomra.videoGroupPosition")) {
                args.putInt("com.renvatro.android.myalomra.videoGroupPosition", getIntent().getIntExtra("com.renvatro.android.myalomra.videoGroupPosition", -1));
            }
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
