/*
 * Fetches a file through the download service as an Rx use case, handing back the raw HTTP
 * response so the caller reads status and body itself.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Downloads a file from a url, without a token.
 */
public class DownloadFileUseCase extends UseCase<Response<ResponseBody>> {

    private String url;

    public DownloadFileUseCase(Scheduler subscribeOn, Scheduler observeOn) {
        super(subscribeOn, observeOn);
    }

    /**
     * Must be set before execute; the observable is built from the url current at that moment.
     */
    public void setDownloadFile(String url) {
        this.url = url;
    }

    @Override
    protected Observable<Response<ResponseBody>> buildUseCaseObservable() {
        return ServiceGenerator.getDownloadService().downloadFile(url);
    }
}
