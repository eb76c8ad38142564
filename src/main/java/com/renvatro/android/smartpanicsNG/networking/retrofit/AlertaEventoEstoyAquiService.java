/*
 * A Retrofit interface with one GET. It returns, as an RxJava Observable, the multimedia list for
 * the event id passed as query "id".
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.model.EventoMultimedia;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AlertaEventoEstoyAquiService {

    @GET("/getMultimediaEvento")
    Observable<List<EventoMultimedia>> getMultimediaEvento(@Query("id") String eventoId);
}
