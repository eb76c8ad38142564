package com.renvatro.android.smartpanicsNG.networking.retrofit;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface DownloadFileService {

    /**
     * Not @Streaming: the body is read in full off the main thread, so the caller can write it to a
     * file on the main thread.
     */
    @GET
    Observable<Response<ResponseBody>> downloadFile(@Url String url);
}
