package com.renvatro.android.smartpanicsNG.utils;

/**
 * Alarm names, button actions, event names, intent actions and URL schemes shared by the app.
 * The alarm names travel as intent extras and log names, so they must stay distinct.
 */
public class Constants {

    // Alarm names
    public static final String SOS = "SOS";
    public static final String SOS_TIMER = "SOS_TIMER";
    public static final String FIRE = "FIRE";
    public static final String ASSISTANCE = "ASSISTANCE";
    public static final String I_AM_HERE = "I_AM_HERE";

    // Event name sent when the user declines the terms
    public static final String TERMS_DECLINED = "TERMS_DECLINED";

    // Actions a Bluetooth button can be bound to
    public static final String BTN_NAME_SOS = "BTN_SOS";
    public static final String BTN_NAME_FIRE = "BTN_FIRE";
    public static final String BTN_NAME_ASSISTANCE = "BTN_ASSISTANCE";

    public static final String STOP_FOREGROUND_ACTION = "com.renvatro.android.smartpanicsNG.STOP_FOREGROUND_ACTION";

    // URL schemes, compared with the part of a URL before "://"
    public static final String PROTOCOL_HTTP = "http";
    public static final String PROTOCOL_HTTPS = "https";
}
