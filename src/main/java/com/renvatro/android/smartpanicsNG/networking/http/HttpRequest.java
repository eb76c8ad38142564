/*
 * Builds an OkHttp request from the constructor's fields, enqueues it on one client that every
 * instance shares, and posts the outcome to the listener on the main looper. send() is the entry
 * point that subclasses call. deliver() is the single exit for success, a non-200 status, a
 * transport failure and a bad URL. The cancelled flag joins the two: send() clears it, cancel()
 * sets it, and deliver's main-thread check drops any outcome that runs after cancel().
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.SafeHeader;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of the asynchronous helpers: sends one request to an absolute URL and reports to the
 * listener on the main thread. A token, when given, goes raw in Authorization with the SafeHeader
 * headers, as the Retrofit clients send it. After cancel() the listener is not called.
 */
public abstract class HttpRequest {

    /**
     * One static client serves every request, so all of them share its connection pool and
     * dispatcher. A connect or read that takes longer than 10 seconds ends in onFailure.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private String method;
    private String url;
    private String token;
    private String contentType;
    private String body;
    private HttpRequestListener listener;
    /**
     * The call in flight, kept so that cancel() can stop it. It is null until send() gets past the
     * URL check.
     */
    private Call call;
    /**
     * Written by send() and cancel() and read inside the main-thread Runnable that deliver()
     * posts; volatile makes each write visible there.
     */
    private volatile boolean cancelled;

    protected HttpRequest() {
    }

    protected HttpRequest(String method, String url, String token, String contentType, String body,
                          HttpRequestListener listener) {
        this.method = method;
        this.url = url;
        this.token = token;
        this.contentType = contentType;
        this.body = body;
        this.listener = listener;
    }

    /**
     * The same token choice as RetrofitClient's interceptors.
     */
    protected static String getToken(TokenType type) {
        // ADMIN takes the AppParams OAuth token and USER takes the application's user token. Any
        // other type takes the stored user token, and falls back to the AppParams token when that
        // value is empty. A null type throws NullPointerException at the switch.
        switch (type) {
            case ADMIN:
                return AppParams.OAUTH_TOKEN;
            case USER:
                return RenvaTroApplication.getAppContext().getAwccUserToken();
            default:
                String token = ParametersSharedPreferenceRepository.getUserToken();
                return token.isEmpty() ? AppParams.OAUTH_TOKEN : token;
        }
    }

    protected void send() {
        // A cancel() made before this send no longer suppresses its result, so a request object
        // can be sent again after a cancel.
        cancelled = false;
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(url);
        } catch (IllegalArgumentException e) {
            // An unusable URL (e.g. no server configured) is reported like a transport failure.
            Log.e("HttpRequest", "Bad url: " + url);
            // This still goes through deliver(), so even a bad URL reaches the listener later on
            // the main thread, never synchronously inside send().
            deliver(false, null);
            return;
        }
        // POST and PUT need a non-null body here, because OkHttp's method() throws for those
        // methods when given null. A contentType that MediaType.parse cannot read gives a body
        // with no media type.
        builder.method(method, body == null ? null
                : RequestBody.create(MediaType.parse(contentType), body.getBytes(StandardCharsets.UTF_8)));
        // With no token, the request goes out with no Authorization header and no signature
        // headers.
        if (token != null) {
            builder.header("Authorization", token);
            // SafeHeader is built from the same token, method and url that this request uses.
            SafeHeader headers = new SafeHeader(token, method, url);
            try {
                builder.header("_t", headers.getUtcTimeStamp())
                        .header("_n", headers.getNonce())
                        .header("_h", headers.getB64Sign());
            } catch (Exception e) {
                // If a header value cannot be produced, the request is still sent with
                // Authorization and any signature headers added before the throw.
                e.printStackTrace();
            }
        }
        // Stored before enqueue, so cancel() can reach the call from this point on.
        call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(false, null);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (Response r = response) {
                    // Only 200 counts as success. Any other status still delivers the body text,
                    // so the listener can read it. Try-with-resources closes the response.
                    deliver(r.code() == 200, r.body().string());
                } catch (IOException e) {
                    // Reading the body can fail after the headers arrived. That case is reported
                    // like a transport failure, with a null response.
                    deliver(false, null);
                }
            }
        });
    }

    private void deliver(final boolean success, final String response) {
        // The cancelled check runs when the Runnable runs on the main thread, not when it is
        // posted. So a cancel() that lands between the post and the run still keeps the listener
        // silent.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    listener.onRequestFinished(success, response);
                }
            }
        });
    }

    /**
     * Works before send() as well: call is null then, and only the flag is set.
     */
    public void cancel() {
        cancelled = true;
        if (call != null) {
            call.cancel();
        }
    }
}
