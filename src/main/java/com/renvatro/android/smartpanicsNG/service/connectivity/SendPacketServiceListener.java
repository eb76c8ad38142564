package com.renvatro.android.smartpanicsNG.service.connectivity;

import java.util.List;

/**
 * Outcome of one packet, reported on the main thread.
 */
public interface SendPacketServiceListener {

    void onSendProgress(int progress);

    void onSendComplete(String packetId, long queueId, String response);

    void onSendFailed(String packetId, long queueId);

    /**
     * Retries ran out and the packet goes by SMS instead: the texts to send and the number.
     */
    void onSmsSend(List<String> smsTexts, String phoneNumber);
}
