package com.renvatro.android.smartpanicsNG;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The shadow SmsManager keeping every multipart text sent (the stock one keeps only the last),
 * and dividing texts itself: Robolectric has no SMS service behind divideMessage. Named in
 * robolectric.properties for every test, since SmsManager.getDefault() is made once per sandbox.
 */
@Implements(SmsManager.class)
public class RecordingSmsManager extends ShadowSmsManager {

    /** Each text sent: its number and its parts joined. */
    public static final List<String[]> SENT = new ArrayList<>();

    @Resetter
    public static void reset() {
        ShadowSmsManager.reset();
        SENT.clear();
    }

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<>();
        for (int i = 0; i < text.length(); i += 153) {
            parts.add(text.substring(i, Math.min(text.length(), i + 153)));
        }
        return parts;
    }

    @Implementation
    @Override
    protected void sendMultipartTextMessage(String to, String sc, ArrayList<String> parts, ArrayList<PendingIntent> sent,
                                            ArrayList<PendingIntent> delivered) {
        SENT.add(new String[]{to, String.join("", parts)});
        super.sendMultipartTextMessage(to, sc, parts, sent, delivered);
    }
}
