/*
 * A Retrofit interface that creates a pet by POSTing a caller-built JsonObject to the AppParams
 * REST_ALTA_MASCOTA path. It returns the JSON reply.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PetService {

    @POST(AppParams.REST_ALTA_MASCOTA)
    Observable<JsonObject> createPet(@Body JsonObject pet);
}
