/*
 * A Retrofit interface with one GET on the AppParams REST_MOVILES path. The caller's filter goes
 * as query "filter", and the reply maps to MovilesEntity.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.renvatro.android.smartpanicsNG.features.tvehicles.model.MovilesEntity;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MovilService {

    @GET(AppParams.REST_MOVILES)
    Observable<MovilesEntity> getMoviles(@Query("filter") String filter);
}
