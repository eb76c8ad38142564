package com.renvatro.android.smartpanicsNG.domain;

/**
 * A trusted contact that alarms text by SMS.
 */
public class Contact {

    private String name;
    private String number;

    public Contact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
