/*
 * Requests the sent-command list for one account from the remote commands service. The account is
 * fixed at construction, so each instance serves a single account.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados.usecase;

import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados.model.ComandoEnviado;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Lists the commands already sent to the account, with their state.
 */
public class GetComandosEnviados extends UseCase<List<ComandoEnviado>> {

    /**
     * Final and passed straight to the service, so a different account needs a new instance.
     */
    private final String accountId;

    public GetComandosEnviados(Scheduler subscribeOn, Scheduler observeOn, String accountId) {
        super(subscribeOn, observeOn);
        this.accountId = accountId;
    }

    @Override
    protected Observable<List<ComandoEnviado>> buildUseCaseObservable() {
        return ServiceGenerator.getComandosRemotosService().getComandosEnviados(accountId);
    }
}
