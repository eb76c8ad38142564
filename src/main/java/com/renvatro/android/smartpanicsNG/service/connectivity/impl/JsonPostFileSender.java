package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

/**
 * Uploads the file each packet names to a path of the app server.
 */
public class JsonPostFileSender extends PacketSenderImpl {

    private final String url;
    private final String token;

    public JsonPostFileSender(String url, String token) {
        this.url = url;
        this.token = token;
    }

    @Override
    public void executeSendTask() {
        task = new JsonPostFileSendTask(this, packet, url, token);
        task.execute();
    }
}
