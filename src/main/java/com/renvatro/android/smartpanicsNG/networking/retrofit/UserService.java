/*
 * A Retrofit interface for starting a session: a login with a LoginBody, a device-only
 * loginConfig, and a GET of the alarm-button paths for a dealer. Both logins reply with a
 * LoginResponse.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeAlarm;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginConfig;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserService {

    @POST("/login")
    Observable<LoginResponse> login(@Body LoginBody body);

    /**
     * The device-only body: the server finds the device by its Imei/pushToken.
     */
    @POST("/loginConfig")
    Observable<LoginResponse> loginConfig(@Body LoginConfig body);

    /**
     * The dealer goes as query "dealer", and the reply maps to UrlBtnHomeAlarm.
     */
    @GET("/getBtnAlarmsPath")
    Observable<UrlBtnHomeAlarm> getBtnAlarmsPath(@Query("dealer") String dealer);
}
