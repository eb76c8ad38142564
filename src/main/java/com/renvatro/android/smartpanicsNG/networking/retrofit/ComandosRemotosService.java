/*
 * A Retrofit interface for an account's remote commands. Two GETs list the available commands and
 * the commands already sent, by cuentaId, and a POST sends one Comando as the JSON body.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados.model.ComandoEnviado;
import com.renvatro.android.smartpanicsNG.features.remotecommands.model.Comando;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ComandosRemotosService {

    @GET("/getComandos")
    Observable<List<Comando>> getComandos(@Query("cuentaId") String cuentaId);

    /**
     * Takes the same cuentaId query as getComandos, but the reply maps to ComandoEnviado items.
     */
    @GET("/getComandosEnviados")
    Observable<List<ComandoEnviado>> getComandosEnviados(@Query("cuentaId") String cuentaId);

    /**
     * Any HTTP 200 reply means the command was accepted.
     */
    @POST("/enviarComando")
    Observable<ResponseBody> enviarComando(@Query("cuentaId") int cuentaId, @Body Comando comando);
}
