/*
 * Keeps a first-in, first-out list of outgoing SMS messages, each with its destination number, and
 * sends them one at a time on request. Adding can broadcast an intent with FILTER_ADD_SMS_TO_QUEUE
 * so anything registered for that action learns new messages are waiting. Each sendNextSms call
 * then sends and removes only the head.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.SmsMessage;
import com.renvatro.android.smartpanicsNG.utils.SmsSender;

import java.util.ArrayList;
import java.util.List;

public class SmsQueue {
    private static final String TAG =  "@-" + SmsQueue.class.getSimpleName();

    public static String FILTER_ADD_SMS_TO_QUEUE = "com.renvatro.android.myalomra.addsmstoqueue";

    /**
     * Caller-chosen identifier, only stored and returned.
     */
    private long id;
    private ArrayList<SmsMessage> queue;

    public SmsQueue(long id){
        this.id = id;
        queue = new ArrayList<>();
    }

    public long getId(){
        return id;
    }

    public void addSms(List<String> smsList, String notificationNumber, boolean notify){
        Log.d(TAG, "Added " + smsList.size() + "  sms to " + notificationNumber);
        for(String  sms: smsList) {
            queue.add(new SmsMessage(sms, notificationNumber));
        }

        // One broadcast covers the whole batch, not one per message.
        if (notify) {
            Intent intent = new Intent(FILTER_ADD_SMS_TO_QUEUE);
            RenvaTroApplication.getAppContext().sendBroadcast(intent);
        }
    }


    public void addSms(String sms, String notificationNumber, boolean notify) {
        Log.d(TAG, "Added One sms to " + notificationNumber);
        queue.add(new SmsMessage(sms, notificationNumber));

        if (notify) {
            Intent intent = new Intent(FILTER_ADD_SMS_TO_QUEUE);
            RenvaTroApplication.getAppContext().sendBroadcast(intent);
        }
    }

    public void sendNextSms(Activity currentActivity){
        Log.d(TAG, "send sms from " + queue.size());
        // With no pending messages the call returns without sending anything.
        if(queue.size()==0) return;

        String sms = queue.get(0).getMessage();

        SmsSender.sendSMS(currentActivity, queue.get(0).getSmsNumber(), sms, 1);

        queue.remove(0);
    }

    public void sendNextSms(Context ctx){
        if(queue.size()==0) return;

        String sms = queue.get(0).getMessage();

        // Unlike the Activity variant, this goes through SmsSender.sendExtSMS and needs only a
        // Context.
        SmsSender.sendExtSMS(ctx, queue.get(0).getSmsNumber(), sms );

        // The head is removed only after the send call returns; if that call throws, the message
        // stays queued.
        queue.remove(0);
    }

    public void clearQueue(){
        queue.clear();
    }


    public int getQueueSize() {
        return queue.size();
    }
}
