package com.renvatro.android.smartpanicsNG.service.connectivity;

/**
 * Sends one packet at a time through a SendTask, which reports back here.
 */
public interface PacketSender {

    void sendPacket(Packet packet);

    void cancel();

    void onSendTaskProgress(int progress);

    void onSendTaskFinished(boolean success, String response);
}
