/*
 * Fixes the method to DELETE and passes null for both optional HttpRequest arguments; execute only
 * calls the inherited send.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

/**
 * Asynchronous DELETE of an absolute URL.
 */
public class HttpDeleteRequest extends HttpRequest {

    public HttpDeleteRequest(String url, String token, HttpRequestListener listener) {
        super("DELETE", url, token, null, null, listener);
    }

    public void execute() {
        send();
    }
}
