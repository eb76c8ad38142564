/*
 * Supplies the pager with two fragments, the send page at position 0 and the sent-commands page at
 * any other position. Their titles come from string resources in upper case.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados.ComandosEnviadosFragment;
import com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos.EnviarComandosRemotosFragment;

/**
 * Remote command tabs: send a command, and the commands already sent. Both pages get the extras
 * the activity was started with (they read ID_CUENTA from them).
 */
public class ComandosRemotosViewPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final Bundle extras;

    public ComandosRemotosViewPagerAdapter(FragmentManager fm, Context context, Bundle extras) {
        super(fm);
        this.context = context;
        this.extras = extras;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = position == 0 ? EnviarComandosRemotosFragment.newInstance() : ComandosEnviadosFragment.newInstance();
        // Both pages receive the same Bundle instance as arguments, so a change one makes to it is
        // seen by the other. A null extras leaves both pages without arguments.
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.send : R.string.tab_sent_commands).toUpperCase();
    }
}
