package com.braranor.httpd;

/**
 * Progress of one upload from the PC, sent as JSON: the file, bytes written, bytes per second and
 * the part done (0..1).
 */
public class PcUploadInfo {
    private String path;
    private long offset;
    private long speed;
    private float percent;

    public PcUploadInfo(String path, long offset, long speed, float percent) {
        this.path = path;
        this.offset = offset;
        this.speed = speed;
        this.percent = percent;
    }
}
