package com.renvatro.android.smartpanicsNG.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An inbox message read by hand from a row of /rest/search/message. Status "0" is unread, "1"
 * read and "2" archived.
 */
public class Message {

    private String status;

    public Message() {
    }

    public void parseJSON(JSONObject json) throws JSONException {
        status = json.getString("Status");
    }

    public String getStatus() {
        return status;
    }

    public boolean getRead() {
        return "1".equals(status);
    }
}
