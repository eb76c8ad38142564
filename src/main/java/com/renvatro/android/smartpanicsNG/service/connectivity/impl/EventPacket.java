/*
 * Holds one event's fields, fixed at construction, and renders them in two forms: getData() as a
 * JSON object for the network send, and getDataForSms() as one comma-separated line for the SMS
 * fallback. The send queue matches the packet by getId(). Packet's log methods write under the
 * event name as the log name and the alarm code as the log code.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An alarm or event, posted as a JSON object to the alarm handler. By default it falls back to
 * SMS when every attempt fails.
 */
public class EventPacket extends Packet {

    /**
     * Returned by getRetries(). Under Packet's contract of resends after the first failure, this
     * allows up to four network attempts in all.
     */
    private static final int RETRIES = 3;

    private final long timestamp;
    private final String eventName;
    private final int packetId;
    private final int packetSeq;
    private final String alarmCode;
    private final String imei;
    private final String latitude;
    private final String longitude;
    private final String accuracy;
    private final String method;
    private final int battery;
    private final int bearing;
    private final String alarmId;
    private final String audioFiles;
    private final String imageFiles;
    private final String text;
    private final String videoFiles;
    private final String geoFlag;

    public EventPacket(SendPacketServiceListener listener, long timestamp, String eventName, int packetId, int packetSeq,
                       String alarmCode, String imei, String latitude, String longitude, String accuracy, String method,
                       int battery, int bearing, String alarmId, String audioFiles, String imageFiles, String text,
                       String videoFiles, String geoFlag) {
        // The event name and alarm code become Packet's log name and log code. true turns the SMS
        // fallback on, and setSendSmsOnFail can still turn it off.
        super(listener, eventName, alarmCode, true);
        this.timestamp = timestamp;
        this.eventName = eventName;
        this.packetId = packetId;
        this.packetSeq = packetSeq;
        this.alarmCode = alarmCode;
        this.imei = imei;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.method = method;
        this.battery = battery;
        this.bearing = bearing;
        this.alarmId = alarmId;
        this.audioFiles = audioFiles;
        this.imageFiles = imageFiles;
        this.text = text;
        this.videoFiles = videoFiles;
        this.geoFlag = geoFlag;
    }

    @Override
    public String getId() {
        // The numeric packetId as text. SendPacketService matches packets by this string, so
        // packets with the same packetId in one queue are cancelled together.
        return String.valueOf(packetId);
    }

    @Override
    public String getData() {
        // LinkedHashMap keeps insertion order, so the JSON keys come out in exactly the order
        // below. Gson skips null map values by default, so a null field such as text is left out
        // rather than sent as null.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("event", eventName);
        // The raw long goes out as a JSON number, unformatted. getDataForSms reads the same value
        // as epoch milliseconds.
        data.put("timestamp", timestamp);
        data.put("packetId", packetId);
        data.put("packetSeq", packetSeq);
        data.put("alarmCode", alarmCode);
        data.put("alarmId", alarmId);
        data.put("imei", imei);
        data.put("latitude", latitude);
        data.put("longitude", longitude);
        data.put("accuracy", accuracy);
        data.put("method", method);
        data.put("battery", battery);
        data.put("bearing", bearing);
        data.put("geoFlag", geoFlag);
        data.put("text", text);
        data.put("audioFiles", audioFiles);
        data.put("imageFiles", imageFiles);
        data.put("videoFiles", videoFiles);
        return new Gson().toJson(data);
    }

    /**
     * Comma-separated: code, local time yyyyMMddHHmmss, latitude, longitude, accuracy, method,
     * battery, geo flag, text.
     */
    @Override
    public String getDataForSms() {
        // Formatted in the device's default time zone. For example, timestamp 0 in a UTC zone
        // gives 19700101000000.
        String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(timestamp));
        // Values are joined as they are: a null prints as the text null, and a comma inside text
        // adds an extra field to the line.
        return alarmCode + "," + date + "," + latitude + "," + longitude + "," + accuracy + "," + method + ","
                + battery + "," + geoFlag + "," + text;
    }

    @Override
    public int getRetries() {
        return RETRIES;
    }
}
