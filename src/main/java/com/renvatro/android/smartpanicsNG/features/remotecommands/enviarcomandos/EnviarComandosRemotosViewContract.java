/*
 * Methods a screen for sending remote commands must provide: showing the command list, toggling
 * the list, refresh, retry and loading states, and reporting the result of a send.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos;

import com.renvatro.android.smartpanicsNG.features.remotecommands.model.Comando;

import java.util.List;

public interface EnviarComandosRemotosViewContract {

    void showComandos(List<Comando> comandos);

    void showListLayout(boolean show);

    void setRefreshing(boolean active);

    void showRetry(boolean show);

    void setLoadingIndicator(boolean active);

    void showToastSuccess();

    void showErrorDialog();
}
