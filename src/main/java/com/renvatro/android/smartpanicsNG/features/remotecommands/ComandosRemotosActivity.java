/*
 * Shows the remote-commands screen: a fixed title over a ViewPager whose pages come from
 * ComandosRemotosViewPagerAdapter, with a SlidingTabLayout as the tab strip. The activity's intent
 * extras are passed to the adapter unchanged, and the tab strip is bound to the pager once the
 * pager has its adapter.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.tabs.SlidingTabLayout;

public class ComandosRemotosActivity extends RenvaTroActivity {

    private static final String TAG = ComandosRemotosActivity.class.getSimpleName();

    TextView labelTitle;
    ComandosRemotosViewPagerAdapter adapter;
    SlidingTabLayout mSlidingTabLayout;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comandos_remotos);
        Log.d(TAG, "onCreate");

        // The views must be found and initialised right after setContentView, because
        // findAndInitViews looks them up in that layout.
        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        labelTitle = findViewById(R.id.act_event_estaqui_txt_title);
        mSlidingTabLayout = findViewById(R.id.sliding_tabs);
        ViewPager viewPager = findViewById(R.id.pager);

        labelTitle.setText(getString(R.string.remote_commands));
        // Gives the adapter the same extras bundle this activity was started with, so the pages
        // can read values from it.
        adapter = new ComandosRemotosViewPagerAdapter(getSupportFragmentManager(), this, getIntent().getExtras());
        viewPager.setAdapter(adapter);
        mSlidingTabLayout.setBackgroundColor(0xFFABABAB);
        mSlidingTabLayout.setDividerColors(0xFFFFFF);
        // Called after setAdapter so that the tab strip can take its tabs from the pager's
        // adapter.
        mSlidingTabLayout.setViewPager(viewPager);

    }

}
