package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

/**
 * Posts each packet's data to a path of the app server.
 */
public class JsonPostPacketSender extends PacketSenderImpl {

    private final String url;

    public JsonPostPacketSender(String url) {
        this.url = url;
    }

    @Override
    public void executeSendTask() {
        task = new JsonPostSendTask(this, packet, url);
        task.execute();
    }
}
