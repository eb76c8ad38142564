/*
 * Fetches one account's remote commands as an RxJava stream, on the schedulers passed to the base
 * use case. The account id is fixed at construction.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos.usecase;

import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.features.remotecommands.model.Comando;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Lists the commands that can be sent to the account.
 */
public class GetComandosRemotos extends UseCase<List<Comando>> {

    private final String accountId;

    public GetComandosRemotos(Scheduler subscribeOn, Scheduler observeOn, String accountId) {
        super(subscribeOn, observeOn);
        this.accountId = accountId;
    }

    @Override
    protected Observable<List<Comando>> buildUseCaseObservable() {
        // Each time the use case builds its observable, a new service call is made, always for the
        // same account.
        return ServiceGenerator.getComandosRemotosService().getComandos(accountId);
    }
}
