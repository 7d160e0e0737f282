package com.dranotec.sdk.api.common;

import com.dranotec.sdk.bean.transfer.FileStatusListener;

import java.io.IOException;

/**
 * Binding the transfer interface
 */
public interface PutRequest {

    /**
     * 上传文件
     * @param path        文件路径
     * @param hash        hash值
     * @param listener    监听事件
     * @param tag         tag标识标识
     */
    Response putFile(String path, String uploadId, int position,
                     int parallreadNumber, int chunkNumber, long[] block, String hash,
                     FileStatusListener listener,
                     Object tag) throws IOException;


    /**
     * 上传单个文件
     * @param path        文件路径
     * @param hash        hash值
     */
    Response putSingleFile(String path, String hash, String fileType) throws IOException;

}
