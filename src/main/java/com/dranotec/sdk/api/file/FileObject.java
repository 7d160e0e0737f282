/*
 * Interface for remote file operations: space queries, listing (whole or paged by marker), create,
 * rename, trash, restore, delete, recycle-bin clearing and batch variants. Every method returns a
 * Response. Most declare RequestCloudException, but getCloudSpace, updateCloudSpace and
 * batchCopyFiles do not.
 */
package com.dranotec.sdk.api.file;

import com.dranotec.sdk.api.common.Response;
import com.dranotec.sdk.api.exception.RequestCloudException;
import com.dranotec.sdk.bean.FileInfo;

import java.util.List;

/**
 * 文件操作接口。
 */
public interface FileObject {
    /**
     * 获取用户网盘空间
     */
    Response getCloudSpace();

    /**
     * 更新传输大小
     */
    Response updateCloudSpace(long size);

    /**
     * 获取文件列表
     *
     * @param parentId 父文件夹fileId
     */
    Response getList(String parentId, String type) throws RequestCloudException;


    Response createFileOrDir(String directoryName, String parentId, String fileType)
            throws RequestCloudException;

    Response renameFileOrFolder(String fileId, String newName)
            throws RequestCloudException;

    Response deleteFileOrDir(String fileId)
            throws RequestCloudException;

    Response trashFile(String fileId)
            throws RequestCloudException;

    Response restoreFile(String fileId)
            throws RequestCloudException;

    Response getListByPage(String marker, String parentId, String fileId, int size)
            throws RequestCloudException;

    Response getRecyclebinListByPage(String marker, int size)
            throws RequestCloudException;

    Response clearRecyclebin()
            throws RequestCloudException;

    Response getFileInfo(String fileId)
            throws RequestCloudException;

    /**
     * Takes node ids as strings, unlike the move, trash and delete batches, which take FileInfo
     * lists.
     */
    Response batchCopyFiles(List<String> nodeIdList, String targetParentId, String type);

    Response batchMoveFiles(List<FileInfo> files, String targetParentId) throws RequestCloudException;

    /**
     * One call serves both actions; the enableRestore flag selects which one the batch performs.
     */
    Response batchRestoreOrDeleteFiles(List<String> nodeIdList, boolean enableRestore) throws RequestCloudException;

    Response batchTrashFiles(List<FileInfo> allFiles) throws RequestCloudException;

    Response batchDeleteFiles(List<FileInfo> allFiles) throws RequestCloudException;
}
