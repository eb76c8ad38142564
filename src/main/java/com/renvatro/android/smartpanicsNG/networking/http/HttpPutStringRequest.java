/*
 * Sends a string body with PUT through HttpRequest.send(). The listener hears back on the main
 * thread unless cancel() was called first.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import com.renvatro.android.smartpanicsNG.networking.TokenType;

/**
 * Asynchronous PUT of a string body (sent as UTF-8) with the given Content-Type.
 */
public class HttpPutStringRequest extends HttpRequest {

    public HttpPutStringRequest(String url, String contentType, String body, String token,
                                HttpRequestListener listener) {
        super("PUT", url, token, contentType, body, listener);
    }

    public HttpPutStringRequest(String url, String contentType, String body, HttpRequestListener listener,
                                 TokenType tokenType) {
        // The TokenType becomes a token string once, at construction, and that string is used for
        // this request's headers.
        this(url, contentType, body, getToken(tokenType), listener);
    }

    public void execute() {
        send();
    }
}
