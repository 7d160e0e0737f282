package com.dranotec.sdk.api.transfer;

import com.dranotec.sdk.api.common.Response;
import com.dranotec.sdk.api.exception.RequestCloudException;
import com.dranotec.sdk.repository.provider.bean.TSlice;

import java.io.File;
import java.util.List;

/**
 * 上传接口
 */
public interface UploadObject {


    /**
     * 创建文件
     *
     * @param file 文件,
     * @param parentId 父节点ID
     */
    Response createFile(File file, String parentId, String fileType) throws RequestCloudException;

    /**
     * 获取文件上传信息
     *
     * @param uuid 客户端创建的UUID
     * @param nodeId 节点Id
     */
    Response combined(String uuid, String nodeId, String fileType);

    /**
     * @param uploadId uploadId
     */
    Response getUnUploadSliced(String uploadId);


    /**
     * @param uploadId uploadId
     */
    Response getUploadSliced(String uploadId, String fileType);


    /**
     * 获取上传文件URL
     *
     * @param partNumber partNumber
     * @param uploadId uploadId
     * @return 返回文件上传URL
     */
    Response getUploadUrl(String partNumber, String uploadId, long length);


    /**
     * @param uploadId uploadId
     */
    Response combined(String uploadId, String parentId, List<TSlice> slices) throws Exception;
}
