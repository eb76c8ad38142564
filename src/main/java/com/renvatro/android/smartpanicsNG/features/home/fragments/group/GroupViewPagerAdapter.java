/*
 * Feeds a ViewPager with two pages: a list fragment at position 0 and a map fragment at any other
 * position, with titles taken from string resources in upper case. It records which fragment the
 * pager last made primary, so callers can reach it through getCurrentFragment.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.group;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvatro.android.smartpanicsNG.R;

/**
 * The two group tabs: the member list and the member map.
 */
public class GroupViewPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private Fragment mCurrentFragment;

    public GroupViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment. FragmentStatePagerAdapter saves and restores the state
        // of pages it drops, so no instance is cached here.
        return position == 0 ? new GroupListFragment() : new GroupMapFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.tab_group_list : R.string.tab_group_map).toUpperCase();
    }

    /**
     * Null until the pager first calls setPrimaryItem.
     */
    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    // Remembers the page shown, so results can be forwarded to it.
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }
}
