package com.braranor.backup.format.td;

/**
 * One alarm of a legacy Alarm.xml backup.
 */
public class Alarm extends SuperNode {
    private String hour;
    private String minutes;
    private String daysOfWeek;
    private String alarmTime;
    private String enabled;
    private String vibrate;
    private String message;
    private String alert;
    private String snooze;
    private String duration;
    private String delay;
    private String vibrateOnly;
    private String volume;
    private String crescendo;
    private String name;

    public String getHour() {
        return hour;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public String getEnabled() {
        return enabled;
    }

    public String getVibrate() {
        return vibrate;
    }

    public String getMessage() {
        return message;
    }

    public String getAlert() {
        return alert;
    }

    public String getSnooze() {
        return snooze;
    }

    public String getDuration() {
        return duration;
    }

    public String getDelay() {
        return delay;
    }

    public String getVibrateOnly() {
        return vibrateOnly;
    }

    public String getVolume() {
        return volume;
    }

    public String getCrescendo() {
        return crescendo;
    }

    public String getName() {
        return name;
    }
}
