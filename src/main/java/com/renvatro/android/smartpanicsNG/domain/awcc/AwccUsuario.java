package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * A user of the account, from /Rest/Cuenta/{id}/Usuario. Ids below 700 are panel users, from 700
 * up SmartPanics users. The header flag is set by the list only and is not serialized.
 */
public class AwccUsuario {

    private int id;
    private int tipo;
    private String name;
    private transient boolean header;

    public int getId() {
        return id;
    }

    public int getTipo() {
        return tipo;
    }

    public String getName() {
        return name;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
