package com.renvatro.android.smartpanicsNG.domain;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * One drawer menu entry. The header flag puts a spacer above it; a text badge is shown only when
 * the option is built with one.
 */
public class MainMenuOption implements MenuOption {

    private int id;
    private int description;
    private int iconResId;
    private boolean header;
    private boolean enabled;
    private boolean visible;
    private boolean showBadge;
    private String textbadge;

    public MainMenuOption(int id, @StringRes int description, @DrawableRes int iconResId, boolean header,
                          boolean enabled, boolean visible) {
        this.id = id;
        this.description = description;
        this.iconResId = iconResId;
        this.header = header;
        this.enabled = enabled;
        this.visible = visible;
    }

    /**
     * An option with a badge is always shown.
     */
    public MainMenuOption(int id, @StringRes int description, @DrawableRes int iconResId, boolean header,
                          boolean enabled, String textBadge) {
        this(id, description, iconResId, header, enabled, true);
        this.showBadge = true;
        this.textbadge = textBadge;
    }

    @Override
    public int getId() {
        return id;
    }

    public int getDescription() {
        return description;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public String getTextbadge() {
        return textbadge;
    }
}
