package com.renvatro.android.smartpanicsNG.features.common.login;

import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginConfig;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Asks the server, with the device details only, whether this device already has an account or
 * which login flow it gets.
 */
public class LoginConfigUseCase extends UseCase<LoginResponse> {

    private LoginConfig loginConfig;

    public LoginConfigUseCase(Scheduler subscribeOn, Scheduler observeOn) {
        super(subscribeOn, observeOn);
    }

    public void setLoginBody(LoginConfig loginConfig) {
        this.loginConfig = loginConfig;
    }

    @Override
    protected Observable<LoginResponse> buildUseCaseObservable() {
        return ServiceGenerator.getLoginService().loginConfig(loginConfig);
    }
}
