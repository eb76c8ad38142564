/*
 * Posts one command for one account through the remote-commands service and yields the raw
 * response body. The account is fixed at construction, but the command is set afterwards, so
 * setComando must be called before the observable is built.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos.usecase;

import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.features.remotecommands.model.Comando;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import okhttp3.ResponseBody;

/**
 * Sends the chosen command to the account; any reply with HTTP 200 means it was accepted.
 */
public class PostEnviarComandosUseCase extends UseCase<ResponseBody> {

    private final int accountId;
    private Comando comando;

    public PostEnviarComandosUseCase(Scheduler subscribeOn, Scheduler observeOn, int accountId) {
        super(subscribeOn, observeOn);
        this.accountId = accountId;
    }

    public void setComando(Comando comando) {
        this.comando = comando;
    }

    @Override
    protected Observable<ResponseBody> buildUseCaseObservable() {
        // Reads comando when the observable is built, so a later setComando changes what the next
        // run sends; if it was never set, null is passed.
        return ServiceGenerator.getComandosRemotosService().enviarComando(accountId, comando);
    }
}
