package com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados.model;

import com.google.gson.annotations.SerializedName;

/**
 * A remote command already sent to the account's panel: when, its observations and its state
 * code, "1" pending to "6" expired.
 */
public class ComandoEnviado {

    private String fechaHora;
    @SerializedName("cmd_cObservaciones")
    private String cmdCObservaciones;
    @SerializedName("cmd_nEstado")
    private String cmdNEstado;

    public String getFechaHora() {
        return fechaHora;
    }

    public String getCmdCObservaciones() {
        return cmdCObservaciones;
    }

    public String getCmdNEstado() {
        return cmdNEstado;
    }
}
