/*
 * Wraps the login service's login call in the shared UseCase, with the schedulers passed to the
 * constructor. The request sends a LoginBody: the LoginConfig device details plus nombre and
 * telefono.
 */
package com.renvatro.android.smartpanicsNG.features.common.login;

import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Logs in with name and phone, using the app's OAuth token (no user token exists yet).
 */
public class LoginUseCase extends UseCase<LoginResponse> {

    private LoginBody loginBody;

    public LoginUseCase(Scheduler subscribeOn, Scheduler observeOn) {
        super(subscribeOn, observeOn);
    }

    /**
     * buildUseCaseObservable reads the field when it runs, so this must be called before the use
     * case executes.
     */
    public void setLoginBody(LoginBody loginBody) {
        this.loginBody = loginBody;
    }

    @Override
    protected Observable<LoginResponse> buildUseCaseObservable() {
        return ServiceGenerator.getLoginService().login(loginBody);
    }
}
