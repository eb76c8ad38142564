package com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep;

import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;

import java.io.IOException;

import io.reactivex.Single;
import io.reactivex.observers.DisposableSingleObserver;

/**
 * Checks that a typed server ("http://ip:port") answers, before it is stored. No token is sent,
 * because none exists before the first login; any HTTP 200 reply is a success, on the main thread.
 * Disposing the observer cancels the request.
 */
public class TestServerUseCase {

    public static void execute(final String url, DisposableSingleObserver<String> observer) {
        Single.<String>create(emitter -> {
            HttpGetRequest request = new HttpGetRequest(url + "/testServer", null, new HttpRequestListener() {
                @Override
                public void onRequestFinished(boolean success, String response) {
                    if (success) emitter.onSuccess(response);
                    else emitter.onError(new IOException("No reply from " + url));
                }

                @Override
                public void onProgressUpdated(int percent) {
                }
            });
            emitter.setCancellable(request::cancel);
            request.execute();
        }).subscribe(observer);
    }
}
