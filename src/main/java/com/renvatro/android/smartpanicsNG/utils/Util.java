package com.renvatro.android.smartpanicsNG.utils;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.LoginParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class Util {

    /**
     * The "try" build variant carries this suffix on its application id.
     */
    private static final String TRY_VARIANT_SUFFIX = ".trysmartpanics";

    /**
     * The form of the dates the server sends as text.
     */
    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns a timestamp query parameter so each request differs: "?_dc=<millis>" when it starts
     * the query, "&_dc=<millis>" when the URL already has one.
     */
    public static String getTimeStampParam(boolean first) {
        return (first ? "?" : "&") + "_dc=" + System.currentTimeMillis();
    }

    /**
     * Splits the QR/deep-link code "/" + ip + ":" + port [+ "/" + name + "/" + phone] into the keys
     * protocol, ip, port, name and phone, as LoginParams.parseCode reads it. The ip may carry a scheme ("https://host"); its protocol
     * keeps the colon ("https:") so that protocol + "//" + ip rebuilds the address. Missing parts
     * are "".
     */
    public static HashMap<String, String> parseQRData(String code) {
        LoginParams params = LoginParams.parseCode(code == null ? "" : code);
        HashMap<String, String> result = new HashMap<>();
        result.put("protocol", params.getProtocol().isEmpty() ? "" : params.getProtocol() + ":");
        result.put("ip", params.getIp());
        result.put("port", params.getPort());
        result.put("name", params.getName());
        result.put("phone", params.getPhone());
        return result;
    }

    public static boolean isTrySmartPanicsBuildVariant() {
        return RenvaTroApplication.getAppContext().getPackageName().endsWith(TRY_VARIANT_SUFFIX);
    }

    /**
     * A server date ("yyyy-MM-dd HH:mm:ss") read in the device's time zone; null when the text is
     * missing or not in that form.
     */
    public static Date parseServerDate(String text) {
        return parseServerDate(text, TimeZone.getDefault());
    }

    /**
     * A server date ("yyyy-MM-dd HH:mm:ss") read in the given time zone; null when the text is
     * missing or not in that form.
     */
    public static Date parseServerDate(String text, TimeZone zone) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        format.setTimeZone(zone);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
