/*
 * Holds a host and a port as two strings that are set only in the constructor; toString joins them
 * with a colon, so "example.org" and "443" give "example.org:443".
 */
package com.renvatro.android.smartpanicsNG.features.common.utils;

/**
 * A server address: domain (or ip) and port.
 */
public class IpPortModel {

    private String domain;
    private String port;

    public IpPortModel(String domain, String port) {
        this.domain = domain;
        this.port = port;
    }

    public String getDomain() {
        return domain;
    }

    public String getPort() {
        return port;
    }

    @Override
    public String toString() {
        return domain + ":" + port;
    }
}
