/*
 * Sends a string body with POST through HttpRequest. The caller builds it with a token or a
 * TokenType and then calls execute(), which hands the work to send() and returns at once.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import com.renvatro.android.smartpanicsNG.networking.TokenType;

/**
 * Asynchronous POST of a string body (sent as UTF-8) with the given Content-Type.
 */
public class HttpPostStringRequest extends HttpRequest {

    public HttpPostStringRequest(String url, String contentType, String body, String token,
                                 HttpRequestListener listener) {
        super("POST", url, token, contentType, body, listener);
    }

    public HttpPostStringRequest(String url, String contentType, String body, HttpRequestListener listener,
                                 TokenType tokenType) {
        // The TokenType becomes a token string once, here in the constructor, and that string is
        // used on every send().
        this(url, contentType, body, getToken(tokenType), listener);
    }

    public void execute() {
        send();
    }
}
