package com.renvatro.android.smartpanicsNG.domain;

/**
 * One queued SMS: the text and the number it goes to.
 */
public class SmsMessage {

    private String message;
    private String smsNumber;

    public SmsMessage(String message, String smsNumber) {
        this.message = message;
        this.smsNumber = smsNumber;
    }

    public String getMessage() {
        return message;
    }

    public String getSmsNumber() {
        return smsNumber;
    }
}
