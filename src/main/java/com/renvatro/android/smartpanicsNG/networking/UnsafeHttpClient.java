package com.renvatro.android.smartpanicsNG.networking;

import okhttp3.OkHttpClient;

/**
 * Client for Picasso's photo downloads. Like RetrofitClient's method of the same name, and despite
 * the name, it keeps the platform's certificate validation.
 */
public class UnsafeHttpClient {

    public static OkHttpClient getUnsafeOkHttpClient() {
        return new OkHttpClient();
    }
}
