/*
 * Builds one tracking position from an Android Location plus the time, sequence, battery level,
 * description, IMEI and type given to the constructor, and renders it two ways. getData gives a
 * JSON object for the HTTP sender, and getDataForSms gives a comma-separated line that the
 * location job also writes to its log. Both formats take the time from formatGmt and the speed
 * from the same m/s-to-km/h rounding, so the two stay consistent. The packet id is the sequence
 * number, and getRetries reports a single retry.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.location.Location;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.location.MapsUtils;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A periodic position, posted as a JSON object to the positions resource. Nobody waits for its
 * outcome and it never goes by SMS; the next position replaces a lost one.
 */
public class TrackingPacket extends Packet {

    private static final int RETRIES = 1;

    private final Location location;
    /**
     * The instant of the fix; formatGmt prints it on the UTC clock, whatever the device time zone.
     */
    private final Date gmtDate;
    private final long sequence;
    /**
     * Kept as a float and rounded only when output, e.g. 87.6 becomes 88.
     */
    private final float battery;
    private final String description;
    private final String imei;
    private final String type;

    public TrackingPacket(Location location, Date gmtDate, long sequence, float battery, String description,
                          String imei, String type) {
        super(null, type, "", false);
        this.location = location;
        this.gmtDate = gmtDate;
        this.sequence = sequence;
        this.battery = battery;
        this.description = description;
        this.imei = imei;
        this.type = type;
    }

    @Override
    public String getId() {
        // The id is the sequence number as text, e.g. sequence 42 gives "42".
        return String.valueOf(sequence);
    }

    @Override
    public String getData() {
        // A LinkedHashMap keeps insertion order, so Gson writes the JSON keys in exactly this
        // order.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("imei", imei);
        data.put("type", type);
        data.put("description", description);
        data.put("sequence", sequence);
        data.put("gmtDate", formatGmt("yyyy-MM-dd HH:mm:ss"));
        data.put("latitude", location.getLatitude());
        data.put("longitude", location.getLongitude());
        data.put("accuracy", location.getAccuracy());
        // Location.getSpeed is in m/s, and multiplying by 3.6 gives km/h, e.g. 10 m/s gives 36.
        // Math.round on a double yields a long.
        data.put("speed", Math.round(location.getSpeed() * 3.6));
        // Bearing is a float in degrees, rounded to an int, e.g. 271.6 gives 272.
        data.put("bearing", Math.round(location.getBearing()));
        data.put("method", MapsUtils.codePositionSource(location.getProvider()));
        data.put("battery", Math.round(battery));
        return new Gson().toJson(data);
    }

    /**
     * Comma-separated: type, GMT time yyyyMMddHHmmss, latitude, longitude, accuracy, speed in km/h,
     * battery, sequence.
     */
    @Override
    public String getDataForSms() {
        return type + "," + formatGmt("yyyyMMddHHmmss") + "," + location.getLatitude() + "," + location.getLongitude()
                + "," + location.getAccuracy() + "," + Math.round(location.getSpeed() * 3.6) + "," + Math.round(battery)
                + "," + sequence;
    }

    @Override
    public int getRetries() {
        return RETRIES;
    }

    private String formatGmt(String pattern) {
        // A new formatter on each call means no SimpleDateFormat instance, which is not
        // thread-safe, is ever shared. Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Without the GMT zone the formatter would use the device zone and shift the printed time.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(gmtDate);
    }
}
