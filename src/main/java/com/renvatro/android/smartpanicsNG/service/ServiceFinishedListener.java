package com.renvatro.android.smartpanicsNG.service;

/**
 * Result of a remote-button REST call.
 */
public interface ServiceFinishedListener {

    void finished(String response);

    void finished(boolean success);

    void error();
}
