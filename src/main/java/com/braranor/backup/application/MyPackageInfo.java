/*
 * Serializable holder for one package's sequence, title, path, size, summary and version code;
 * only path and versionCode can be read back here.
 */
package com.braranor.backup.application;

import java.io.Serializable;

public class MyPackageInfo implements Serializable {

    private int sequence;
    private String title = "";
    private String path = null;
    /**
     * Stored as an int, so sizes above Integer.MAX_VALUE cannot be held.
     */
    private int size = 0;
    private String summary = "";
    private int versionCode = 0;

    public String getPath() {
        return path;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
