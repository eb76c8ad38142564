package com.renvatro.android.smartpanicsNG.networking.http;

/**
 * Result of an asynchronous request, delivered on the main thread. success is true only for
 * HTTP 200; response is the body text (null on a transport failure).
 */
public interface HttpRequestListener {
    void onRequestFinished(boolean success, String response);

    void onProgressUpdated(int percent);
}
