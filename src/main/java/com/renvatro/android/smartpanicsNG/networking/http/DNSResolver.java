package com.renvatro.android.smartpanicsNG.networking.http;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Resolves one host when run on its own thread; get() is null until it has succeeded.
 */
public class DNSResolver implements Runnable {

    private final String host;
    private InetAddress address;

    public DNSResolver(String host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            InetAddress resolved = InetAddress.getByName(host);
            synchronized (this) {
                address = resolved;
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public synchronized InetAddress get() {
        return address;
    }
}
