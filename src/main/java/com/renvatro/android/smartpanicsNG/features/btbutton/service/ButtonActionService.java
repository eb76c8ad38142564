/*
 * Declares the server calls that read, create, update and forget the link between a panic button
 * and its action. Every call except cancel takes a ServiceFinishedListener plus the server's ip,
 * port and protocol.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;

/**
 * Server side of the pairing between a remote panic button and its action.
 */
public interface ButtonActionService {

    void cancel();

    void getActionByImei(ServiceFinishedListener listener, String ip, int port, String imei, String protocol);

    void forgetAction(ServiceFinishedListener listener, String ip, int port, String protocol, String id);

    /**
     * Takes the same values as setActionFirstTimeConfiguration, plus the id of the pairing already
     * stored on the server.
     */
    void updateActionConfiguration(ServiceFinishedListener listener, String ip, int port, String id, String name,
                                   String action, String uuid, String imei, String protocol);

    void setActionFirstTimeConfiguration(ServiceFinishedListener listener, String ip, int port, String name,
                                         String action, String uuid, String imei, String protocol);

    void getButtonAssociation(ServiceFinishedListener listener, String ip, int port, String uuid, String protocol);
}
