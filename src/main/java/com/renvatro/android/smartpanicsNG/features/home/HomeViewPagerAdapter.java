/*
 * Builds the home screen's tab pages from a fixed set of feature options whose enabled state comes
 * from app configuration and shared preferences. The constructor runs update() once, which fills
 * the option list, reorders it with the configured sort and records one enabled flag per option in
 * the same order. It then copies titles and icon ids out of the list into parallel arrays. Those
 * arrays drive getCount, getPageTitle and getTabView, while getItem maps a page position to a new
 * fragment through the icon id stored at that position.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.MainTabOption;
import com.renvatro.android.smartpanicsNG.features.home.fragments.MovilesFragment;
import com.renvatro.android.smartpanicsNG.features.home.fragments.account.AccountsFragment;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmasFragment;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alerts.AlertsFragment;
import com.renvatro.android.smartpanicsNG.features.home.fragments.empty.EmptyFragment;
import com.renvatro.android.smartpanicsNG.features.home.fragments.group.GroupFragment;
import com.renvatro.android.smartpanicsNG.features.inbox.InboxMainFragment;
import com.renvatro.android.smartpanicsNG.features.videorecord.VideosFragment;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class HomeViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Each weak reference holds only the most recent fragment of its kind made by the matching
     * create method, so the adapter does not keep pages alive on its own.
     */
    private WeakReference<AlarmasFragment> alarmasFragment;
    private WeakReference<AlertsFragment> alertsFragment;
    private WeakReference<AccountsFragment> cuentasFragment;
    private WeakReference<MovilesFragment> movilesFragment;
    private WeakReference<GroupFragment> groupsFragment;
    private WeakReference<InboxMainFragment> inboxFragment;
    private WeakReference<VideosFragment> videosFragment;

    Context context;
    private ArrayList<Integer> icons = new ArrayList<>();
    /**
     * Filled by update(); titles, icons and listTabsEnabled are all derived from it, so positions
     * in those collections line up with positions here.
     */
    private ArrayList<MainTabOption> mainTabOptions = new ArrayList<>();
    /**
     * One flag per option, appended in the order of the sorted option list, so index i describes
     * page i.
     */
    private ArrayList<Boolean> listTabsEnabled = new ArrayList<>();
    /**
     * Set to the full option list size, which counts disabled options as well as enabled ones.
     */
    private int pageCount;
    private String[] tabtitles;
    private Integer[] tabIcons;
    private Fragment mCurrentFragment;

    public HomeViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        Log.d("HomeViewPagerAdapter", "@_ new Home View Pager Adapter");
        update();
    }

    private void update() {

        // Each option's enabled check combines a global configuration value with shared
        // preferences. For most options, a value of 0 from the matching getter disables the option
        // and the mode value 1 from getModoVecinal() hides it.
        mainTabOptions.add(new MainTabOption(
                context.getString(R.string.my_alarms).toUpperCase(),
                R.drawable.home_tab_alarmas,
                !RenvaTroApplication.getAppConfigData().areHomeAlarmBtnsAllDisabled() && RenvaTroApplication.getAppConfigData().getModoBtnMisAlarmas() != 0,
                RenvaTroApplication.getAppConfigData().getModoBtnMisAlarmas() != 2,
                0
        ));

        mainTabOptions.add(new MainTabOption(
                context.getString(R.string.accounts).toUpperCase(),
                R.drawable.home_tab_cuentas,
                ParametersSharedPreferenceRepository.getModoVecinal() != 1 && RenvaTroApplication.getAppConfigData().getFuncMisCuentas() != 0,
                RenvaTroApplication.getAppConfigData().getFuncMisCuentas() != 2,
                1
        ));

        mainTabOptions.add(new MainTabOption(
                context.getString(R.string.my_vehicles).toUpperCase(),
                R.drawable.home_tab_moviles,
                ParametersSharedPreferenceRepository.getModoVecinal() != 1 && RenvaTroApplication.getAppConfigData().getFuncMisMoviles() != 0,
                RenvaTroApplication.getAppConfigData().getFuncMisMoviles() != 2,
                6
        ));

        mainTabOptions.add(new MainTabOption(
                context.getString(R.string.groups).toUpperCase(),
                R.drawable.home_tab_grupo,
                ParametersSharedPreferenceRepository.getModoVecinal() != 1 && RenvaTroApplication.getAppConfigData().getFuncMiGrupo() != 0,
                RenvaTroApplication.getAppConfigData().getFuncMiGrupo() != 2,
                4
        ));

        // Alerts is the only option with the opposite rule: it is enabled by getModoVecinal() ==
        // 1, or by getExtraButtons() == 1.
        mainTabOptions.add(new MainTabOption(
                context.getString(R.string.alerts).toUpperCase(),
                R.drawable.home_tab_alerts,
                ParametersSharedPreferenceRepository.getModoVecinal() == 1 || ParametersSharedPreferenceRepository.getExtraButtons() == 1,
                true,
                8
        ));

        mainTabOptions.add(new MainTabOption(
                context.getString(R.string.videos_android).toUpperCase(),
                R.drawable.home_tab_camaras,
                ParametersSharedPreferenceRepository.getModoVecinal() != 1 && RenvaTroApplication.getAppConfigData().getFuncMisCamaras() != 0,
                RenvaTroApplication.getAppConfigData().getFuncMisCamaras() != 2,
                2
        ));

        // Sorting happens before the enabled flags are recorded, so listTabsEnabled follows the
        // sorted order and not the order of the add calls above.
        mainTabOptions = RenvaTroApplication.getAppConfigData().sortMenuOptionList(mainTabOptions);

        boolean showBlankTab = true;

        // A single enabled option is enough to clear showBlankTab. Disabled options still get a
        // false entry so the flag list stays as long as the option list.
        for(MainTabOption option : mainTabOptions) {
            if(option.isEnabled()) {
                setListTabsEnabled(1);
                showBlankTab = false;
            } else {
                listTabsEnabled.add(false);
            }
        }

        // No tab enabled: show a single empty tab instead
        if(showBlankTab) {
            // Appended after sorting, so the empty option becomes the last page, and it is the
            // only one with an enabled flag of true.
            mainTabOptions.add(new MainTabOption(
                    "",
                    R.drawable.home_tab_empty,
                    true,
                    true,
                    -1
            ));
            setListTabsEnabled(1);
        }

        // Every derived array is rebuilt from the final list here, so the blank option, when
        // present, also gets a title and icon slot.
        pageCount = mainTabOptions.size();
        tabtitles = MainTabOption.getTitlesArray(mainTabOptions);
        tabIcons  = MainTabOption.getIconArray(mainTabOptions);
        icons     = MainTabOption.getIconArrayList(mainTabOptions);
        Log.i("HomeViewAdapter", Arrays.toString(tabtitles));
        Log.i("HomeViewAdapter", Arrays.toString(tabIcons));
    }

    /**
     * Any status other than 2 records true. update() only passes 1, so this call always appends
     * true there.
     */
    private void setListTabsEnabled(int statusEnabled) {
        if (statusEnabled == 2) {
            listTabsEnabled.add(false);
        } else {
            listTabsEnabled.add(true);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    private Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * When getModoVecinal() is 1 the page order is fixed instead of taken from the icons: position
     * 0 is alarms or alerts, position 1 alerts, anything else the fragment of its icon.
     */
    @Override
    public Fragment getItem(int position) {
        if (ParametersSharedPreferenceRepository.getModoVecinal() != 1) {
            return getFragment(position);
        }

        switch (position) {
            case 0:
                return RenvaTroApplication.getAppContext().isHomeButtonsEnabled() ? createAlarmasFragment() : createAlertsFragment();
            case 1:
                return createAlertsFragment();
        }
        return getFragment(position);
    }

    /**
     * The page type is chosen by the icon id at the position, not by the position itself. For
     * example, if sorting puts the videos option first, icons.get(0) is home_tab_camaras and page
     * 0 gets a VideosFragment. An icon that matches no case falls through to null.
     */
    private Fragment getFragment(int position) {

        switch (icons.get(position)){

            case R.drawable.home_tab_alarmas:
                return createAlarmasFragment();
            case R.drawable.home_tab_alerts:
                return createAlertsFragment();
            case R.drawable.home_tab_camaras:
                return createVideoFragment();
            case R.drawable.home_tab_cuentas:
                return createAwccFragment();
            case R.drawable.home_tab_empty:
                return EmptyFragment.newInstance();
            case R.drawable.home_tab_grupo:
                return createGruposFragment();
            case R.drawable.home_tab_messages:
                return createInboxFragment();
            case R.drawable.home_tab_moviles:
                return createMovilesFragment();

        }

        return null;
    }

    /**
     * Every call builds a new fragment instead of reusing the one in the weak reference, because
     * the pager asks for a fresh instance whenever it recreates a page. The create methods below
     * follow the same pattern.
     */
    private Fragment createAlarmasFragment() {
        alarmasFragment = new WeakReference<>(new AlarmasFragment());
        return alarmasFragment.get();
    }

    private Fragment createAwccFragment() {
        cuentasFragment = new WeakReference<>(new AccountsFragment());
        return cuentasFragment.get();
    }

    private Fragment createGruposFragment() {
        groupsFragment = new WeakReference<>(new GroupFragment());
        return groupsFragment.get();
    }

    private Fragment createMovilesFragment() {
        movilesFragment = new WeakReference<>(new MovilesFragment());
        return movilesFragment.get();
    }

    private Fragment createAlertsFragment() {
        alertsFragment = new WeakReference<>(new AlertsFragment());
        return alertsFragment.get();
    }

    private Fragment createInboxFragment() {
        inboxFragment = new WeakReference<>(new InboxMainFragment());
        return inboxFragment.get();
    }

    private Fragment createVideoFragment() {
        videosFragment = new WeakReference<>(new VideosFragment());
        return videosFragment.get();
    }

    /**
     * Records the fragment the pager currently shows. The identity check only avoids reassigning
     * the same object.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    /**
     * The titles were already upper-cased when the options were built. The blank option's empty
     * title stays empty.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position].toUpperCase();
    }

    /**
     * The view is inflated without a parent, so the caller must attach it, for example as a custom
     * tab view. Marking position 0 as selected matches the pager's first page.
     */
    public View getTabView(int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.custom_tab_lay, null);
        ImageView icon = v.findViewById(R.id.icon);

        // The icon is set only when the title is not empty, so the blank tab shows the layout's
        // default image.
        if(!tabtitles[position].equals("")){
            icon.setImageResource(tabIcons[position]);
        }

        if (position == 0)
            v.setSelected(true);

        return v;
    }

    /**
     * Returns -1 when no page uses that icon id, because it relies on ArrayList.indexOf with the
     * int boxed to Integer.
     */
    public int getPageIndex(int iconId) {
        return icons.indexOf(iconId);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the option list.
     */
    public boolean getIsTabEnabled(int position) {
        return listTabsEnabled.get(position);
    }

    /**
     * Returns the adapter's own list, so changes made by callers affect getIsTabEnabled.
     */
    public ArrayList<Boolean> getListTabsEnabled() {
        return listTabsEnabled;
    }
}
