package com.renvatro.android.smartpanicsNG.utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;

import java.util.ArrayList;

/**
 * Sends SMS straight through SmsManager, without opening the SMS app.
 */
public class SmsSender {

    private static final String TAG = "@-SmsSender";

    /**
     * Mode 0 sends the text as one message (the packet backup chunks are already cut to fit);
     * mode 1 splits a longer alarm text into as many parts as it needs. The activity may be null.
     */
    public static void sendSMS(Activity activity, String number, String text, int mode) {
        if (mode == 0) {
            send(number, text, false);
        } else {
            send(number, text, true);
        }
    }

    /**
     * Sends a text from outside any screen (a service or receiver), split into parts as needed.
     */
    public static void sendExtSMS(Context context, String number, String text) {
        send(number, text, true);
    }

    private static void send(String number, String text, boolean multipart) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            if (multipart) {
                ArrayList<String> parts = smsManager.divideMessage(text);
                smsManager.sendMultipartTextMessage(number, null, parts, null, null);
            } else {
                smsManager.sendTextMessage(number, null, text, null, null);
            }
            Log.d(TAG, "SMS sent to " + number);
        } catch (Exception e) {
            Log.e(TAG, "SMS to " + number + " failed", e);
            new ReadWriteLog().writeOnLog("SMS to " + number + " failed: " + e.getMessage());
        }
    }
}
