/*
 * Drives the send-command screen through its view contract. takeView must come first; then
 * initialize loads the command list, and enviarComando posts the chosen command. Each request
 * toggles the loading indicators and then shows the result, a retry view or an error dialog.
 * dropView disposes both use cases and clears the view, so takeView is needed again before any
 * further call.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos;

import com.renvatro.android.smartpanicsNG.features.base.BasePresenter;
import com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos.usecase.GetComandosRemotos;
import com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos.usecase.PostEnviarComandosUseCase;
import com.renvatro.android.smartpanicsNG.features.remotecommands.model.Comando;

import java.util.List;

import io.reactivex.observers.DisposableObserver;
import okhttp3.ResponseBody;

/**
 * Loads the account's commands into the view and sends the one the user confirms.
 */
public class EnviarComandosRemotosPresenter implements BasePresenter<EnviarComandosRemotosViewContract> {
    private EnviarComandosRemotosViewContract view;
    private final GetComandosRemotos getComandosRemotos;
    private final PostEnviarComandosUseCase postEnviarComandosUseCase;

    public EnviarComandosRemotosPresenter(GetComandosRemotos getComandosRemotos,
                                          PostEnviarComandosUseCase postEnviarComandosUseCase) {
        this.getComandosRemotos = getComandosRemotos;
        this.postEnviarComandosUseCase = postEnviarComandosUseCase;
    }

    @Override
    public void takeView(EnviarComandosRemotosViewContract view) {
        this.view = view;
    }

    /**
     * Called once the view is attached. The first load shows the progress view, not the swipe
     * spinner.
     */
    public void initialize() {
        getComandos(false);
    }

    /**
     * Requests still running are dropped, so no callback reaches a destroyed view.
     */
    @Override
    public void dropView() {
        getComandosRemotos.dispose();
        postEnviarComandosUseCase.dispose();
        view = null;
    }

    /**
     * A swipe already shows its spinner; other loads show the progress view.
     */
    public void getComandos(final boolean fromSwipe) {
        if (!fromSwipe)
            view.setLoadingIndicator(true);
        // The retry view is hidden for both kinds of load, so a retry tap restarts loading from
        // the error state.
        view.showRetry(false);
        getComandosRemotos.execute(new DisposableObserver<List<Comando>>() {
            @Override
            public void onNext(List<Comando> comandos) {
                view.showComandos(comandos);
                view.showListLayout(true);
                if (fromSwipe)
                    view.setRefreshing(false);
                else view.setLoadingIndicator(false);
            }

            @Override
            public void onError(Throwable e) {
                // The failure handler does not track which indicator is on, so it turns both off.
                // Then it swaps the list for the retry view.
                view.setRefreshing(false);
                view.setLoadingIndicator(false);
                view.showListLayout(false);
                view.showRetry(true);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void enviarComando(Comando comando) {
        view.setLoadingIndicator(true);
        // The command is set on the shared use case before each execute.
        postEnviarComandosUseCase.setComando(comando);
        postEnviarComandosUseCase.execute(new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                // Success only shows a toast; the sent-commands list is not reloaded here.
                view.setLoadingIndicator(false);
                view.showToastSuccess();
            }

            @Override
            public void onError(Throwable e) {
                view.setLoadingIndicator(false);
                view.showErrorDialog();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
