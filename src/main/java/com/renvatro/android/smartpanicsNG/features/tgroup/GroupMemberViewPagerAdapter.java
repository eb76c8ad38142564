/*
 * Pager adapter for a group member, built around either a SmartPanic or a Movil. A SmartPanic gets
 * two pages: its photo, and its locations looked up by IMEI. A Movil gets only the photo page. The
 * page the pager marks as primary is kept so the screen can reach it.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.tgroup.location.UbicacionesFragment;
import com.renvatro.android.smartpanicsNG.features.tgroup.photodevice.PhotoDeviceFragment;

/**
 * Tabs of a group member: its photo page, for a SmartPanic user or a Movil (pet), and for a user
 * the page of the positions its phone reported.
 */
public class GroupMemberViewPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private SmartPanic smartPanic;
    private Movil movil;
    private Fragment mCurrentFragment;

    public GroupMemberViewPagerAdapter(FragmentManager fm, Context context, SmartPanic smartPanic) {
        super(fm);
        this.context = context;
        this.smartPanic = smartPanic;
    }

    public GroupMemberViewPagerAdapter(FragmentManager fm, Context context, Movil movil) {
        super(fm);
        this.context = context;
        this.movil = movil;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 1 exists only when getCount returns 2, which requires a SmartPanic, so
        // smartPanic is not null here.
        if (position == 1) return UbicacionesFragment.newInstance(smartPanic.getImei());
        return smartPanic != null ? PhotoDeviceFragment.newInstance(smartPanic) : PhotoDeviceFragment.newInstance(movil);
    }

    @Override
    public int getCount() {
        // The count follows which constructor was used: 2 pages with a SmartPanic, 1 page with a
        // Movil.
        return smartPanic != null ? 2 : 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 1 is titled locations, and every other position is titled photo.
        return context.getString(position == 1 ? R.string.locations : R.string.photo).toUpperCase();
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }
}
