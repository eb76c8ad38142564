/*
 * Pager adapter for the four account-event tabs. Each page is created as a new fragment with the
 * account id, name and info as arguments. The page the pager marks as primary is remembered, so
 * the screen can reach the visible fragment. Titles come from string resources and are shown in
 * upper case.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.taccount.ObservacionesCuentaFragment;
import com.renvatro.android.smartpanicsNG.features.taccount.UltimoEventoCuentaFragment;

/**
 * Account event tabs: last event, event list, event map and observations. Every page gets the
 * account id, name and INFO JSON as arguments.
 */
public class EventosCuentaViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Tab order; the positions in getItem and the count in getCount both follow this array.
     */
    private static final int[] TITLES = {R.string.last_alarm, R.string.tab_account_events, R.string.tab_account_map, R.string.tab_account_observations};

    private final Context context;
    private final String idCuenta;
    private final String nombreCuenta;
    private final String info;
    private Fragment mCurrentFragment;

    public EventosCuentaViewPagerAdapter(FragmentManager fm, Context context, String idCuenta, String nombreCuenta, String info) {
        super(fm);
        this.context = context;
        this.idCuenta = idCuenta;
        this.nombreCuenta = nombreCuenta;
        this.info = info;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new UltimoEventoCuentaFragment();
                break;
            case 1:
                fragment = new EventosCuentaFragment();
                break;
            case 2:
                fragment = new MapaEventosCuentaFragment();
                break;
            // Any position past 2, which with four titles can only be 3, gets the observations
            // page.
            default:
                fragment = new ObservacionesCuentaFragment();
        }
        // The same three values go to every page under the events screen's keys, so each fragment
        // reads them from its arguments.
        Bundle args = new Bundle();
        args.putString(EventosCuentaActivity.ID_CUENTA, idCuenta);
        args.putString(EventosCuentaActivity.NOMBRE_CUENTA, nombreCuenta);
        args.putString(EventosCuentaActivity.INFO, info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]).toUpperCase();
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this with the page shown to the user; the cast holds because getItem
        // returns only fragments. The field is null until the first call.
        mCurrentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }
}
