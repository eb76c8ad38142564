/*
 * A Retrofit interface with one GET on the AppParams REST_ENCUESTA path. The caller's filter
 * becomes query "filter", and the reply maps to PollsEntity.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.renvatro.android.smartpanicsNG.features.polls.entity.PollsEntity;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PollsService {

    @GET(AppParams.REST_ENCUESTA)
    Observable<PollsEntity> getPolls(@Query("filter") String filter);
}
