package com.renvatro.android.smartpanicsNG.helper;

import java.net.MalformedURLException;
import java.net.URL;

public class StringsHelper {

    /**
     * Returns url without the query parameter paramName (every occurrence); the other parameters
     * keep their order. Throws MalformedURLException when url cannot be parsed.
     */
    public static String removeParameterFromQuery(String url, String paramName) throws MalformedURLException {
        // The app's upload paths are relative to the server; they are read against a placeholder base.
        URL parsed = new URL(new URL("http://server"), url);
        String query = parsed.getQuery();
        if (query == null) {
            return url;
        }
        StringBuilder kept = new StringBuilder();
        for (String pair : query.split("&")) {
            if (!pair.split("=", 2)[0].equals(paramName)) {
                if (kept.length() > 0) {
                    kept.append('&');
                }
                kept.append(pair);
            }
        }
        String result = url.substring(0, url.indexOf('?'));
        if (kept.length() > 0) {
            result += "?" + kept;
        }
        if (parsed.getRef() != null) {
            result += "#" + parsed.getRef();
        }
        return result;
    }
}
