package com.renvatro.android.smartpanicsNG.service.connectivity;

import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

/**
 * The unit of work of a send queue. Each step of its delivery is written to the local log under
 * the packet's name and code, with its id and data.
 */
public abstract class Packet {

    private final SendPacketServiceListener listener;
    private final String logName;
    private final String logCode;
    private boolean sendSmsOnFail;

    protected Packet(SendPacketServiceListener listener, String logName, String logCode, boolean sendSmsOnFail) {
        this.listener = listener;
        this.logName = logName;
        this.logCode = logCode;
        this.sendSmsOnFail = sendSmsOnFail;
    }

    /**
     * May be null: nobody is told the outcome.
     */
    public SendPacketServiceListener getListener() {
        return listener;
    }

    public abstract String getId();

    /**
     * What the sender sends: the request body, or a file path for file packets.
     */
    public abstract String getData();

    /**
     * Short text sent by SMS when the network send fails.
     */
    public abstract String getDataForSms();

    /**
     * JSON unless the packet says otherwise.
     */
    public String getContentType() {
        return "application/json;charset=UTF-8";
    }

    /**
     * Resends after the first attempt fails.
     */
    public abstract int getRetries();

    public boolean getSendSmsOnFail() {
        return sendSmsOnFail;
    }

    public void setSendSmsOnFail(boolean sendSmsOnFail) {
        this.sendSmsOnFail = sendSmsOnFail;
    }

    public void logSendAttempt() {
        log("PACKET SEND ATTEMPT");
    }

    public void logSendFailed() {
        log("PACKET SEND FAILED");
    }

    public void logPacketReceived() {
        log("PACKET RECEIVED");
    }

    public void logSmsFailed() {
        log("PACKET SMS FAILED");
    }

    public void logSmsReceived(String header) {
        log("PACKET SMS SENT " + header);
    }

    public void logNAK() {
        log("PACKET NAK");
    }

    private void log(String action) {
        String date = ToolBox.getLogDateString();
        new ReadWriteLog().writeOnLog(logName, date.substring(0, 8), date.substring(8, 14), action, logCode, getId(), getData());
    }
}
