package com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;

/**
 * Parameters received from the server: neighbourhood mode, extra buttons, image base URL, the
 * user token, the telephone id key and the last login response (kept as JSON).
 */
public class ParametersSharedPreferenceRepository {

    private static final String PREFERENCES_NAME = "PARAMETERS";
    private static final String MODO_VECINAL = "MODO_VECINAL";
    private static final String EXTRA_BUTTONS = "EXTRA_BUTTONS";
    private static final String IMAGE_BASE_URL = "IMAGE_BASE_URL";
    private static final String TEL_ID_KEY = "TEL_ID_KEY";
    private static final String LOGIN_RESPONSE = "LOGIN_RESPONSE";

    private static SharedPreferences getPreferences() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static int getModoVecinal() {
        return getPreferences().getInt(MODO_VECINAL, 0);
    }

    public static void setModoVecinal(int modoVecinal) {
        getPreferences().edit().putInt(MODO_VECINAL, modoVecinal).apply();
    }

    public static int getExtraButtons() {
        return getPreferences().getInt(EXTRA_BUTTONS, 0);
    }

    public static void setExtraButtons(int extraButtons) {
        getPreferences().edit().putInt(EXTRA_BUTTONS, extraButtons).apply();
    }

    /**
     * URL of a file in the server's image folder; until one is stored, the server root followed
     * by "/".
     */
    public static String getImageBaseURL() {
        return getPreferences().getString(IMAGE_BASE_URL, NetworkUtilities.getBaseUrl() + "/");
    }

    public static void setImageBaseURL(String url) {
        getPreferences().edit().putString(IMAGE_BASE_URL, url).apply();
    }

    /**
     * The AWCC user token the login stored ("" without one).
     */
    public static String getUserToken() {
        return RenvaTroApplication.getAppContext().getAwccUserToken();
    }

    public static String getTelIdKey() {
        return getPreferences().getString(TEL_ID_KEY, "");
    }

    public static void setTelIdKey(String telIdKey) {
        getPreferences().edit().putString(TEL_ID_KEY, telIdKey).apply();
    }

    /**
     * Null until a login response was stored.
     */
    public static LoginResponse getLoginResponse() {
        return new Gson().fromJson(getPreferences().getString(LOGIN_RESPONSE, null), LoginResponse.class);
    }

    public static void setLoginResponse(LoginResponse loginResponse) {
        getPreferences().edit().putString(LOGIN_RESPONSE, new Gson().toJson(loginResponse)).apply();
    }
}
