package com.renvatro.android.smartpanicsNG.utils;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

public class NetworkUtilities {

    /**
     * The configured server as "scheme://host:port", without a trailing slash.
     */
    public static String getBaseUrl() {
        return RenvaTroApplication.getAppServerData().getIp() + ":" + RenvaTroApplication.getAppServerData().getPort();
    }
}
