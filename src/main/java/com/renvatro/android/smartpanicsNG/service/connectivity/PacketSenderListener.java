package com.renvatro.android.smartpanicsNG.service.connectivity;

import java.util.List;

/**
 * Final outcome of the packet a sender was given, after its retries.
 */
public interface PacketSenderListener {

    void onSendComplete(String packetId, String response);

    void onSendFailed(String packetId);

    void onSendSms(List<String> smsTexts, String phoneNumber);
}
