package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The post-login configuration reads; Calls, so their use cases can cancel them.
 */
public interface RestService {

    /**
     * The tree of enabled modules: [{"id":"AWCC"},{"id":"VIDEO"},…].
     */
    @GET(AppParams.REST_AWCC_MODULES)
    Call<JsonArray> getModules();

    /**
     * Called with AppParams.REST_MAIL_SENDER_NAME, whose filter is already encoded.
     */
    @GET
    Call<JsonObject> getMailSender(@Url String url);

    /**
     * The dealer's coverage polygon: {"rows":[{"latitud":…,"longitud":…},…]} in vertex order.
     */
    @GET(AppParams.REST_SEARCH_GEOCERCAS_MOVIL)
    Call<JsonObject> getGeofences();
}
