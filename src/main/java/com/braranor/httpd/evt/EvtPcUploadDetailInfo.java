/*
 * Event holding one upload detail string, fixed by the constructor.
 */
package com.braranor.httpd.evt;

/**
 * 上传的详细信息event
 *
 */
public class EvtPcUploadDetailInfo {
    private String info;

    public EvtPcUploadDetailInfo(String uploadInfo) {
        this.info = uploadInfo;
    }
}
