/*
 * A Retrofit interface that holds only a login POST, with the same path, body and reply types as
 * UserService.login. It can be built on a separate Retrofit client aimed at another server.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The login of UserService, on a candidate server.
 */
public interface TestIpPortService {

    @POST("/login")
    Observable<LoginResponse> login(@Body LoginBody body);
}
