package com.renvatro.android.smartpanicsNG.features.common.usecase;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the listener use cases: one Retrofit call whose body is handed to onBody, after which
 * the listener (which may be null) is told. Both run on the main thread: Retrofit only delivers
 * there by itself on a Dalvik VM. A reply onBody cannot read counts as an error; a cancelled call
 * reports nothing.
 */
public abstract class CallUseCase<T> {

    private Call<T> call;

    protected abstract void onBody(T body);

    protected void enqueue(Call<T> newCall, final int serviceId, final NetworkResponseListener listener) {
        call = newCall;
        final Handler main = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, final Response<T> response) {
                main.post(() -> {
                    boolean success = response.isSuccessful() && response.body() != null;
                    if (success) {
                        try {
                            onBody(response.body());
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            success = false;
                        }
                    }
                    if (listener != null && !c.isCanceled()) {
                        if (success) listener.onSuccess(serviceId);
                        else listener.onError();
                    }
                });
            }

            @Override
            public void onFailure(final Call<T> c, Throwable t) {
                main.post(() -> {
                    if (listener != null && !c.isCanceled()) listener.onError();
                });
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
