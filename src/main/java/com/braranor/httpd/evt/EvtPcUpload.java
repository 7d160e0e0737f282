package com.braranor.httpd.evt;

/**
 * 上传event: the state of the file the PC uploads (0 started, 2 done, 3 failed) and the count of
 * files received. Also kept by PcShareServer and handed out as JSON.
 */
public class EvtPcUpload {
    private String fileName;
    private long fileSize;
    private String filePath;
    private int state;
    private int fileCount;

    public EvtPcUpload() {
    }

    public EvtPcUpload(String fileName, long fileSize, String filePath, int state, int fileCount) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.state = state;
        this.fileCount = fileCount;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setState(int state) {
        this.state = state;
    }
}
