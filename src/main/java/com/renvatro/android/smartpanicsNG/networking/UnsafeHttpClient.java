package com.renvatro.android.smartpanicsNG.networking;

import okhttp3.OkHttpClient;

/**
 * Client for Picasso's photo downloads. Like RetrofitClient's method of the same name, and despite
 * the name, it keeps the platform's certificate validation. One client is shared by every caller
 * (Picasso's OkHttp3Downloader leaves a client it is given as it is).
 */
public class UnsafeHttpClient {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpClient getUnsafeOkHttpClient() {
        return CLIENT;
    }
}
