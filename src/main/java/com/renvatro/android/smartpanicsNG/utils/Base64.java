package com.renvatro.android.smartpanicsNG.utils;

/**
 * Standard Base64 (RFC 4648) encoding without line breaks.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
