/*
 * Rx use case that sends a login body to a service built for the given domain and port, letting
 * the caller see whether that server answers and with what LoginResponse.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Logs in against a candidate server (domain with scheme, and port) with the user token.
 */
public class TestIpPortUseCase extends UseCase<LoginResponse> {

    /**
     * Fixed per instance; a different server needs a new use case.
     */
    private final String domain;
    private final String port;
    private LoginBody loginBody;

    public TestIpPortUseCase(Scheduler subscribeOn, Scheduler observeOn, String domain, String port) {
        super(subscribeOn, observeOn);
        this.domain = domain;
        this.port = port;
    }

    /**
     * Read when execute builds the request, so set it first.
     */
    public void setLoginBody(LoginBody loginBody) {
        this.loginBody = loginBody;
    }

    @Override
    protected Observable<LoginResponse> buildUseCaseObservable() {
        return ServiceGenerator.getTestIpPortService(domain, port).login(loginBody);
    }
}
