/*
 * A Retrofit interface for the inbox. It searches devices and messages with a filter query that
 * the caller builds, and it marks a message read by PUTting its MessageEntity to the AppParams
 * read path with the id appended.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.MessageEntity;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MessageService {

    /**
     * The group's devices ({"rows":[…]}), to find this device's id.
     */
    @GET("/rest/search/smartpaniccuenta?limit=1000")
    Observable<String> getDispositivos(@Query("filter") String filter);

    @GET("/rest/search/message")
    Observable<JsonObject> getMessages(@Query("filter") String filter);

    /**
     * {id} is joined straight onto REST_MESSAGES_READ, so any separator has to be at the end of
     * that constant already.
     */
    @PUT(AppParams.REST_MESSAGES_READ + "{id}")
    Observable<JsonObject> updateMessage(@Path("id") String id, @Body MessageEntity message);
}
