package com.renvatro.android.smartpanicsNG.networking.http;

import com.renvatro.android.smartpanicsNG.networking.TokenType;

/**
 * Asynchronous GET of an absolute URL; a null token sends no Authorization (Google APIs).
 */
public class HttpGetRequest extends HttpRequest {

    public HttpGetRequest(String url, String token, HttpRequestListener listener) {
        super("GET", url, token, null, null, listener);
    }

    public HttpGetRequest(String url, HttpRequestListener listener, TokenType tokenType) {
        this(url, getToken(tokenType), listener);
    }

    public void execute() {
        send();
    }
}
