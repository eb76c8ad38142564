package com.renvatro.android.smartpanicsNG.networking.retrofit;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * Any JSON GET, and the multipart file upload (part "filename"), on a caller-given url.
 */
public interface GenericService {

    @GET
    Call<Object> getJson(@Url String url);

    @Multipart
    @POST
    Call<Object> upload(@Url String url, @Part MultipartBody.Part file);
}
