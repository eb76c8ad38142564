package com.renvatro.android.smartpanicsNG.domain;

/**
 * Settings of the timed (on my way) SOS alarm: its delay, ringtone and hide delay.
 */
public class TimerAlarmConfiguration {

    private int delayTime;
    private String ringtone;
    private int delayHide;

    public TimerAlarmConfiguration(int delayTime, String ringtone, int delayHide) {
        this.delayTime = delayTime;
        this.ringtone = ringtone;
        this.delayHide = delayHide;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public String getRingtone() {
        return ringtone;
    }

    public int getDelayHide() {
        return delayHide;
    }
}
