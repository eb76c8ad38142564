package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response;

/**
 * An extra alert button of the dealer config. format names its alert code and icon file; a URL
 * alert opens in the app's web view when target is 0, in the browser otherwise.
 */
public class Alert {

    private String name;
    private String format;
    private String url;
    private int target;

    public String getName() {
        return name;
    }

    public String getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }

    public int getTarget() {
        return target;
    }
}
