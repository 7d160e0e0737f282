/*
 * Two lookups, each turning a file id into a download-related Response.
 */
package com.dranotec.sdk.api.transfer;

import com.dranotec.sdk.api.common.Response;

/**
 * 下载接口
 */
public interface DownloadObject {

    /**
     * 获取下载地址
     */
    Response getDownloadUrl(String fileId);

    Response getFileDownloadUrl(String fileId);
}
