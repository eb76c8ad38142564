/*
 * A Retrofit interface that fetches a single Evento by its id, which goes as the "id" query of GET
 * /getEvento.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.renvatro.android.smartpanicsNG.features.alarmiamhere.model.Evento;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface EventoService {

    @GET("/getEvento")
    Observable<Evento> getEvento(@Query("id") String id);
}
