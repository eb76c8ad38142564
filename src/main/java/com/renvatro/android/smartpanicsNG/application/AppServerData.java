package com.renvatro.android.smartpanicsNG.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;

/**
 * The configured server, kept across restarts: its base URL with the scheme ("https://host"),
 * its port, and the user's name and phone the server knows the device by. As in RetrofitClient,
 * the address stored by the connection screens (LoginSharedPreferenceRepository) wins over the one
 * set here. A null ip means no server is configured; port 0 means none set.
 */
public class AppServerData {

    private static final String PREFERENCES_NAME = "SERVER_DATA";
    private static final String IP = "IP";
    private static final String PORT = "PORT";
    private static final String NAME = "NAME";
    private static final String PHONE = "PHONE";

    private final SharedPreferences preferences;

    AppServerData(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getIp() {
        String typed = LoginSharedPreferenceRepository.getIp();
        return typed.isEmpty() ? preferences.getString(IP, null) : typed;
    }

    public void setIp(String ip) {
        preferences.edit().putString(IP, ip).apply();
    }

    public int getPort() {
        String typed = LoginSharedPreferenceRepository.getPort().replaceAll("[^0-9]", "");
        return typed.isEmpty() ? preferences.getInt(PORT, 0) : Integer.parseInt(typed);
    }

    public void setPort(int port) {
        preferences.edit().putInt(PORT, port).apply();
    }

    public String getName() {
        return preferences.getString(NAME, null);
    }

    public void setName(String name) {
        preferences.edit().putString(NAME, name).apply();
    }

    public String getPhone() {
        return preferences.getString(PHONE, null);
    }

    public void setPhone(String phone) {
        preferences.edit().putString(PHONE, phone).apply();
    }

    void clear() {
        preferences.edit().clear().apply();
    }
}
