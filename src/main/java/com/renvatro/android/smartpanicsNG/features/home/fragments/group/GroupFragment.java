/*
 * Hosts the group screen. Once its view exists it binds its views and calls refreshUI, which shows
 * a disabled panel when group configuration is off or otherwise builds a tabbed pager of child
 * fragments. Activity results that reach this fragment are forwarded to the pager's current child,
 * so children that start activities for a result still get the answer.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.group;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.common.tabs.SlidingTabLayout;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository;

public class GroupFragment extends Fragment {

    private static final String TAG = GroupFragment.class.getSimpleName();

    ViewPager viewPager;
    SlidingTabLayout mSlidingTabLayout;
    /**
     * Null until refreshUI runs with the group module enabled; a new adapter is built on every
     * such call.
     */
    GroupViewPagerAdapter adapter;
    private View moduleDisabled;
    private View contentLayout;
    private TextView textViewTitle;

    public GroupFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "@_ onCreate Group Fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grupo_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.pager);
        mSlidingTabLayout = view.findViewById(R.id.sliding_tabs);
        moduleDisabled = view.findViewById(R.id.fra_mov_lay_moduledisabled);
        contentLayout = view.findViewById(R.id.fra_mov_lay_main);
        textViewTitle = view.findViewById(R.id.textViewTitle);
        // Runs only after every view field is bound, because refreshUI reads all of them.
        refreshUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on only when a pager exists and has a current page; otherwise they
        // stop here.
        if (adapter != null && adapter.getCurrentFragment() != null) {
            adapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the group setting fresh on each call, so calling it again switches between the
     * disabled panel and the pager.
     */
    public void refreshUI() {
        try {
            textViewTitle.setText(getResources().getText(R.string.my_group).toString().toUpperCase());
            // A value of 0 shows the disabled panel and hides the content; any other value shows
            // the pager.
            if (GroupConfigSharedPreferenceRepository.getConfigureGroupEnabled() == 0) {
                moduleDisabled.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            } else {
                moduleDisabled.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                // The child fragment manager keeps the page fragments owned by this fragment.
                adapter = new GroupViewPagerAdapter(getChildFragmentManager(), getContext());

                viewPager.setAdapter(adapter);

                mSlidingTabLayout.setBackgroundColor(0xFFABABAB);
                mSlidingTabLayout.setDividerColors(Color.WHITE);
                mSlidingTabLayout.setFixed(true);
                mSlidingTabLayout.setViewPager(viewPager);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
