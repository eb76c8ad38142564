package com.renvatro.android.smartpanicsNG.features.inbox.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An inbox message, a row of /rest/search/message, sent back whole by the PUT that changes its
 * status ("0" unread, "1" read, "2" archived). A message that comes from an event carries its
 * EventId and "1" in rxt_nspip or rxt_nspsms. Dates are "yyyy-MM-dd HH:mm:ss" text. The selected
 * flag belongs to the inbox list only and is not serialized.
 */
public class MessageEntity implements Serializable {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @SerializedName("Id")
    private String id;
    @SerializedName("EventId")
    private String eventId;
    @SerializedName("rxt_nspip")
    private String rxtNspip;
    @SerializedName("rxt_nspsms")
    private String rxtNspsms;
    @SerializedName("Status")
    private String status;
    @SerializedName("Name")
    private String name;
    @SerializedName("AlarmName")
    private String alarmName;
    @SerializedName("Body")
    private String body;
    @SerializedName("DateCreated")
    private String dateCreated;
    @SerializedName("DateModified")
    private String dateModified;
    private transient boolean selected;

    public boolean getRead() {
        return "1".equals(status);
    }

    /**
     * Stamps the modification date with the current time, before the status change is sent.
     */
    public void setCurrentDate() {
        dateModified = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * The creation date as "dd/MM/yyyy HH:mm", or the text as received when it does not parse.
     */
    public String getFriendlyDateCreated() {
        if (dateCreated == null) {
            return null;
        }
        try {
            Date date = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(dateCreated);
            return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(date);
        } catch (ParseException e) {
            return dateCreated;
        }
    }

    public String getId() {
        return id;
    }

    public String getEventId() {
        return eventId;
    }

    public String getRxtNspip() {
        return rxtNspip;
    }

    public String getRxtNspsms() {
        return rxtNspsms;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public String getBody() {
        return body;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
