/*
 * Serves the two tabs of one vehicle's detail screen. Both pages are built from the same Movil,
 * and their titles come from string resources read through the stored context and upper-cased.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.detail;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.tgroup.photodevice.PhotoDeviceFragment;

/**
 * Vehicle tabs: its details and its photo.
 */
public class VehicleDetailViewPagerAdapter extends FragmentStatePagerAdapter {

    private final Movil movil;
    private final Context context;

    public VehicleDetailViewPagerAdapter(Movil movil, FragmentManager fm, Context context) {
        super(fm);
        this.movil = movil;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the photo page, so getCount must stay at 2 for this
        // choice to hold.
        return position == 0 ? VehicleDetailFragment.newInstance(movil) : PhotoDeviceFragment.newInstance(movil);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are upper-cased with the device's default locale.
        return context.getString(position == 0 ? R.string.tab_vehicle_detail : R.string.photo).toUpperCase();
    }
}
