package com.braranor.backup.format.td;

/**
 * One call of a legacy CallLog.xml backup.
 */
public class CallLog extends SuperNode {
    private String numberType;
    private String newFlag;
    private String duration;
    private String numberLabel;
    private String name;
    private String modeId;
    private String number;
    private String type;
    private String date;

    public String getNumberType() {
        return numberType;
    }

    public String getNewFlag() {
        return newFlag;
    }

    public String getDuration() {
        return duration;
    }

    public String getNumberLabel() {
        return numberLabel;
    }

    public String getName() {
        return name;
    }

    public String getModeId() {
        return modeId;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }
}
