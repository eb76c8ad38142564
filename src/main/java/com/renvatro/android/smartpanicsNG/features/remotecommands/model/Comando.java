package com.renvatro.android.smartpanicsNG.features.remotecommands.model;

/**
 * A remote command the account's panel accepts: its id, which sending it posts, and its name.
 */
public class Comando {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
