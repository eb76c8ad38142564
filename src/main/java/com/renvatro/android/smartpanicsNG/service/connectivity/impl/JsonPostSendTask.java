/*
 * Sends the packet's data as an HTTP POST body to a path on the application server and relays the
 * result to the PacketSender. Host and port are read from the application's server data each time
 * execute() runs, so a changed server setting applies to the next send. The request carries the
 * chosen token type, which is USER unless the second constructor overrides it.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPostStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendTask;

public class JsonPostSendTask extends SendTask {

    HttpPostStringRequest request;
    String url;
    String ip;
    String port;
    String responseText = "";
    TokenType tokenType = TokenType.USER;
    
    public JsonPostSendTask(PacketSender packetSender, Packet packet, String url) {
        super(packetSender, packet);
        this.url = url;
    }

    public JsonPostSendTask(PacketSender packetSender, Packet packet, String url, TokenType tokenType) {
        super(packetSender, packet);
        this.url = url;
        this.tokenType = tokenType;
    }

    @Override
    public void cancel() {
        // request is only set by execute(), so cancelling earlier is a no-op.
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void execute() {
        port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        ip = RenvaTroApplication.getAppServerData().getIp();

        final String Url = ip + ":" + port + url;

        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        Log.i("JsonPostSendTask", Url);
        Log.i("JsonPostSendTask", packet.getData());

        // The listener passes success and response straight to onSendTaskFinished, leaving retry
        // decisions to the sender; progress updates are ignored.
        request = new HttpPostStringRequest(ip + ":" + port + url, packet.getContentType(), packet.getData(), new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                Log.i("JsonPostSendTask","Response " + response);
                packetSender.onSendTaskFinished(success, response);
            }

            @Override
            public void onProgressUpdated(int i) {

            }
        }, tokenType);

        request.execute();
    }
}
