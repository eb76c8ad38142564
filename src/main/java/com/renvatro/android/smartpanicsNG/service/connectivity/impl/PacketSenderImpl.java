/*
 * Base for senders that deliver one Packet at a time, retrying on failure and then falling back to
 * SMS or reporting failure to a PacketSenderListener. sendPacket() stores the packet and resets
 * the retry budget, and subclasses start the real transfer in executeSendTask(). Their SendTask
 * calls back onSendTaskFinished(), which either reports completion or enters retrySend(). The
 * listener must be set before any result arrives, since every outcome is delivered through it. The
 * packet and retry counter are shared state that a new sendPacket() overwrites.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.os.Handler;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSenderListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendTask;
import com.renvatro.android.smartpanicsNG.utils.SmsSender;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public abstract class PacketSenderImpl implements PacketSender {

    private static final String TAG =  "@-" + PacketSenderImpl.class.getSimpleName();

    PacketSenderListener listener;

    protected SendTask task;
    protected Packet packet;

    /**
     * Resends still allowed for the current packet; a packet with 2 retries gets up to 3 attempts
     * in total.
     */
    int pendingRetries;
    private int total_retries =1;

    Timer timer;
    // Holds the resend waiting its 5000 ms, which cancel() drops.
    private Handler retryHandler;

    public PacketSenderListener getListener() {
        return listener;
    }

    public void setListener(PacketSenderListener listener) {
        this.listener = listener;
    }

    @Override
    public void sendPacket(Packet packet) {
        if(timer!=null)
            timer.cancel();

        this.packet = packet;
        Log.d(TAG, "packet: "+ packet.getDataForSms());

        // The budget is reset per packet, so a new sendPacket() discards any count left from the
        // previous one.
        pendingRetries= packet.getRetries();
        total_retries= pendingRetries;
        packet.logSendAttempt();
        executeSendTask();
    }

    @Override
    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
        if (retryHandler != null) {
            // Passing null removes every pending runnable on this Handler, so a scheduled resend
            // won't fire after cancel().
            retryHandler.removeCallbacksAndMessages(null);
        }
        if (task != null) {
            task.abandon();
        }
    }

    /**
     * Each failure uses up one retry and schedules executeSendTask() 5000 ms later on a Handler
     * bound to the calling thread's Looper. With no retries left, it either hands SMS chunks to
     * the listener or reports the packet failed. Example with 2 retries: failure 1 leaves 1,
     * failure 2 leaves 0, and failure 3 goes to the fallback.
     */
    void retrySend(String response) {
        if(pendingRetries>0){
            pendingRetries--;

            retryHandler=new Handler();
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeSendTask();
                    Log.d("PacketSender","PacketSender: Reintentos pendientes "+ pendingRetries +" packet " + packet.getId() + " - Response: " + response);
                    new ReadWriteLog().writeOnLog("PacketSender: Reintentos pendientes "+ pendingRetries +" packet " + packet.getId() + " - Response: " + response);
                }
            }, 5000);



        }else{
            // The SMS fallback needs both the app-wide backup flag set to 1 and the packet
            // allowing SMS on failure.
            if(RenvaTroApplication.getAppContext().isSMSBackupEnabled()==1 &&
                    packet.getSendSmsOnFail()){
                String smsTel = RenvaTroApplication.getAppConfigData().getSmsTel();

                // An empty configured number ends in failure; any other value, including null,
                // goes to onSendSms with the generated chunks.
                if (smsTel != null && smsTel.isEmpty()) {
                    packet.logSendFailed();
                    listener.onSendFailed(packet.getId());
                } else {
                    listener.onSendSms(generateSMSMessages(), smsTel );
                    Log.d("PacketSender", "Enviando SMS para packet " + packet.getId());
                }
            }
            else{
                Log.d("PacketSender","Fallo envio packet "+packet.getId());
                new ReadWriteLog().writeOnLog("PacketSender: Fallo envio packet "+ packet.getId() + " - Retries: " + pendingRetries + " - Response: " + response);
                packet.logSendFailed();
                listener.onSendFailed(packet.getId());
            }
        }
    }

    public abstract void executeSendTask();

    @Override
    public void onSendTaskProgress(int progress) {

    }

    @Override
    public void onSendTaskFinished(boolean success, String response) {
        // Success records receipt and passes the server response on; any failure goes through the
        // retry path instead of straight to the listener.
        if(success){
            packet.logPacketReceived();
            listener.onSendComplete(packet.getId(), response);
        }else{
            retrySend(response);
        }
    }

    /**
     * Cuts the packet's SMS text into 110-character pieces and wraps each as <SP
     * id=DEVICE-ID-n/N>piece</SP>, where DEVICE is the last six characters of the device IMEI
     * string. For example, 250 characters give pieces of 110, 110 and 30 headed 1/3, 2/3 and 3/3,
     * while empty text gives an empty list. A device string shorter than six characters makes
     * substring throw.
     */
    private List<String> generateSMSMessages() {

        String text = packet.getDataForSms();
        List<String> SMS = new ArrayList<String>();

        List<String> textSMS = new ArrayList();
        int STANDARD_CHARS = 110;
        String device = ToolBox.getDeviceImei(RenvaTroApplication.getAppContext());
        String deviceId = device.substring(device.length() - 6);

        for (int count = 0; count < text.length(); count += STANDARD_CHARS) {
            // A piece ending exactly at the text's end is not lastSet, but end then equals the
            // length, so the result is the same.
            boolean lastSet = count + STANDARD_CHARS > text.length();
            int end;
            if (!lastSet) {
                end = count + STANDARD_CHARS;
            } else {
                end = text.length();
            }
            textSMS.add((lastSet) ? text.substring(count) : text.substring(count, end));
        }

        for( int m =0; m< textSMS.size(); m++){
            String id = packet.getId();

            final String header = deviceId + "-" + id + "-" + (m+1) + "/" + textSMS.size();

            String sms_text = "<SP " + "id=" + header + ">" + textSMS.get(m) + "</SP>";

            SMS.add(sms_text);

            Log.d(TAG, sms_text);


        }

        return SMS;
    }

    private void sendMessage() {
        try{
            String smsNumber = RenvaTroApplication.getAppConfigData().getSmsTel();

            if(smsNumber.equals("")){
                packet.logSmsFailed();
                listener.onSendFailed(packet.getId());
                return;
            }



            String text = packet.getDataForSms();
            Log.d("SMSPacket", packet.getDataForSms());
            Log.d("SMSPacket", String.valueOf(packet.getDataForSms().length()));
            Log.d("SMSPacket", smsNumber);

            List<String> textSMS = new ArrayList();
            int STANDARD_CHARS = 110;

            for (int count = 0; count < text.length(); count += STANDARD_CHARS) {
                boolean lastSet = count + STANDARD_CHARS > text.length();
                int end;
                if (!lastSet) {
                    end = count + STANDARD_CHARS;
                } else {
                    end = text.length();
                }
                textSMS.add((lastSet) ? text.substring(count) : text.substring(count, end));

                Log.d("SMSPacket", (lastSet) ? text.substring(count) : text.substring(count, end));
            }

            String device = ToolBox.getDeviceImei(RenvaTroApplication.getAppContext());
            String deviceId = device.substring(device.length() - 6);

            for( int m =0; m< textSMS.size(); m++){
                String id = packet.getId();

                final String header = deviceId + "-" + id + "-" + (m+1) + "/" + textSMS.size();

                String sms_text = "<SP " + "id=" + header + ">" + textSMS.get(m) + "</SP>";

                if(RenvaTroApplication.getAppContext().getCurrentViewContext() != null){
                    SmsSender.sendSMS(RenvaTroApplication.getAppContext().getCurrentViewContext(),smsNumber,  sms_text, 0);
                }
                packet.logSmsReceived(header);
            }

            listener.onSendComplete(packet.getId(), "");

        } catch (Exception e) {
            packet.logSmsFailed();
            listener.onSendFailed(packet.getId());
        }

    }


}
