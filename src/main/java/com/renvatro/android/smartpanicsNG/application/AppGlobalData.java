/*
 * Holds process-wide data of two kinds. Alarm settings, the push token and the unread inbox count
 * live in two SharedPreferences files opened in the constructor. Device identity, screen metrics,
 * polls, the dealer geofence and the loaded flags are plain fields, lost when the process ends.
 * Persisted values are written with apply(), so a read right after a write in this process already
 * sees the new value while the disk write finishes later.
 */
package com.renvatro.android.smartpanicsNG.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;

import com.renvatro.android.smartpanicsNG.features.polls.entity.PollsEntity;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

/**
 * Process-wide data: device and app identity, screen metrics, what has been loaded since the
 * start, and the alarm settings (PIN, sounds, power-button SOS), push token and unread inbox
 * count, which are kept across restarts.
 */
public class AppGlobalData {

    private static final String PREFERENCES_NAME = "GLOBAL_DATA";
    private static final String PIN = "PIN";
    private static final String SOS_TIME = "SOS_TIME";
    private static final String SOS_HIDE = "SOS_HIDE";
    private static final String SOUND = "SOUND";
    private static final String REPEAT_SOUND = "REPEAT_SOUND";
    private static final String SOS_ON_POWER_BUTTON = "SOS_ON_POWER_BUTTON";

    private final SharedPreferences preferences;
    /**
     * A separate file named by AppParams.PREFFERENCE_INBOX, so the unread counter is shared with
     * any other code that uses that file and key.
     */
    private final SharedPreferences inboxPreferences;

    /**
     * Fields from here down are memory-only and start at their Java defaults (null, 0, false) at
     * each process start.
     */
    private String imei;
    private int packetSeq;
    private boolean signature;
    private PollsEntity pollsEntity;
    /**
     * Final and created here; callers change the polygon through this object and never replace it.
     */
    private final GeocercaDealer geocercaDealer = new GeocercaDealer();
    private int appVersion;
    private String appVersionName;
    /**
     * Final and handed out by reference, so its size comes from callers filling it in place.
     */
    private final Rect displaySize = new Rect();
    private int dpiDensity;
    private boolean modulesLoaded;
    private boolean mailsLoaded;
    private boolean geofencesLoaded;

    AppGlobalData(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        inboxPreferences = context.getSharedPreferences(AppParams.PREFFERENCE_INBOX, Context.MODE_PRIVATE);
    }

    /**
     * Null or "" when no PIN is set.
     */
    public String getPin() {
        // The default null is returned until setAlarmConfiguration has stored a PIN.
        return preferences.getString(PIN, null);
    }

    /**
     * sound 1 plays the alarm sounds; repeatSound is the repeat period in minutes (0 = once);
     * sosOnPowerButton != 0 lets four power-button presses start an SOS.
     */
    void setAlarmConfiguration(String pin, int sosTime, int sosHide, int sound, int repeatSound, int sosOnPowerButton) {
        // All six values go through one editor, so a single apply() stores them together.
        preferences.edit().putString(PIN, pin).putInt(SOS_TIME, sosTime).putInt(SOS_HIDE, sosHide)
                .putInt(SOUND, sound).putInt(REPEAT_SOUND, repeatSound)
                .putInt(SOS_ON_POWER_BUTTON, sosOnPowerButton).apply();
    }

    public int getSound() {
        // 0 until an alarm configuration has been stored.
        return preferences.getInt(SOUND, 0);
    }

    public int getRepeatSound() {
        return preferences.getInt(REPEAT_SOUND, 0);
    }

    public int getSosOnPowerButton() {
        return preferences.getInt(SOS_ON_POWER_BUTTON, 0);
    }

    public String getPushToken() {
        // Returns "" rather than null before any token is stored.
        return preferences.getString(AppParams.FIR_PUSH_TOKEN, "");
    }

    public void setPushToken(String pushToken) {
        preferences.edit().putString(AppParams.FIR_PUSH_TOKEN, pushToken).apply();
    }

    /**
     * The same counter the push service raises when an inbox message arrives.
     */
    public int getInboxUnreadMessages() {
        // Reads the inbox file, not GLOBAL_DATA, and returns 0 when the counter has never been
        // written.
        return inboxPreferences.getInt(AppParams.PARAMETER_INBOX_UNREAD, 0);
    }

    public void setInboxUnreadMessages(int unread) {
        inboxPreferences.edit().putInt(AppParams.PARAMETER_INBOX_UNREAD, unread).apply();
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getPacketSeq() {
        return packetSeq;
    }

    public void setPacketSeq(int packetSeq) {
        this.packetSeq = packetSeq;
    }

    public boolean isSignature() {
        return signature;
    }

    public void setSignature(boolean signature) {
        this.signature = signature;
    }

    public PollsEntity getPollsEntity() {
        return pollsEntity;
    }

    public void setPollsEntity(PollsEntity pollsEntity) {
        this.pollsEntity = pollsEntity;
    }

    public GeocercaDealer getGeocercaDealer() {
        return geocercaDealer;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    /**
     * Filled in place by Display.getRectSize.
     */
    public Rect getDisplaySize() {
        return displaySize;
    }

    public void setDpiDensity(int dpiDensity) {
        this.dpiDensity = dpiDensity;
    }

    public boolean isModulesLoaded() {
        return modulesLoaded;
    }

    public void setModulesLoaded(boolean modulesLoaded) {
        this.modulesLoaded = modulesLoaded;
    }

    public void setMailsLoaded(boolean mailsLoaded) {
        this.mailsLoaded = mailsLoaded;
    }

    public void setGeofencesLoaded(boolean geofencesLoaded) {
        this.geofencesLoaded = geofencesLoaded;
    }
}
