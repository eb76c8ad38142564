package com.renvatro.android.smartpanicsNG.domain.log;

/**
 * One row of the app's "log" table, as the logs are sent to the server (serialized with Gson).
 */
public class Log {

    private String name;
    private String day;
    private String hour;
    private String action;
    private String alarmCode;
    private String packetid;
    private String json;

    public Log(String name, String day, String hour, String action, String alarmCode, String packetid, String json) {
        this.name = name;
        this.day = day;
        this.hour = hour;
        this.action = action;
        this.alarmCode = alarmCode;
        this.packetid = packetid;
        this.json = json;
    }
}
