package com.renvatro.android.smartpanicsNG.domain;

import androidx.annotation.DrawableRes;

import java.util.ArrayList;

/**
 * One home tab: its title, icon, whether it is shown, whether it can be opened, and its id for
 * the config sort.
 */
public class MainTabOption implements MenuOption {

    private String title;
    private int icon;
    private boolean visible;
    private boolean enabled;
    private int id;

    public MainTabOption(String title, @DrawableRes int icon, boolean visible, boolean enabled, int id) {
        this.title = title;
        this.icon = icon;
        this.visible = visible;
        this.enabled = enabled;
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * A tab that is not shown cannot be opened either.
     */
    public boolean isEnabled() {
        return visible && enabled;
    }

    public static String[] getTitlesArray(ArrayList<MainTabOption> options) {
        String[] titles = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            titles[i] = options.get(i).title;
        }
        return titles;
    }

    public static Integer[] getIconArray(ArrayList<MainTabOption> options) {
        return getIconArrayList(options).toArray(new Integer[0]);
    }

    public static ArrayList<Integer> getIconArrayList(ArrayList<MainTabOption> options) {
        ArrayList<Integer> icons = new ArrayList<>();
        for (MainTabOption option : options) {
            icons.add(option.icon);
        }
        return icons;
    }
}
