package com.braranor.backup.format.td;

/**
 * One note of a legacy Notepad.xml backup.
 */
public class Notepad extends SuperNode {
    private String title;
    private String note;
    private String created;
    private String modified;

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }
}
