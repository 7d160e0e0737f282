package com.braranor.backup.format.mmsPdu;

/**
 * One entry of a msg_box.xml index: the message file, its date, read flag and box type.
 */
public class MmsXmlInfo {
    private final String fileName;
    private final String date;
    private final String read;
    private final String type;

    public MmsXmlInfo(String fileName, String date, String read, String type) {
        this.fileName = fileName;
        this.date = date == null ? "" : date;
        this.read = read == null ? "" : read;
        this.type = type == null ? "" : type;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDate() {
        return date;
    }

    public String getRead() {
        return read;
    }

    public String getType() {
        return type;
    }
}
