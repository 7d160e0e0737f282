package com.dranotec.sdk.repository;

import com.dranotec.sdk.bean.DriverInfo;
import com.dranotec.sdk.bean.FileInfo;
import com.dranotec.sdk.bean.FileInfoListAndMarker;
import com.dranotec.sdk.repository.provider.bean.TSlice;

import java.util.List;

public interface IFileInfoRepository {
	
	/**
     * create folder.
     *
     * @param path        path
     * @param name        name
     * @param parentId    parent id
     */
    int createFileOrFolder(String path, String name,long parentId);

    FileInfo getFileInfo(long id);

    /**
     * check folder exist or not.
     *
     * @param parentId parent id
     * @param fileName fileName
     */
    boolean isCheck(long parentId, String fileName) throws Exception;
    
	DriverInfo getCloudSpaceInfo();
    
    DriverInfo updateCloudSpaceInfo(long size);

    boolean rename(long id, String newFileName);

    /**
     * Move takes a String target while copy takes a long id, so callers must pass different key
     * kinds.
     */
    List<FileInfo> batchMoveFiles(long[] ids, String target);
    
    List<FileInfo> batchCopyFiles(long[] ids, long target);

    List<FileInfo> batchTrashFiles(long[] ids);
    
    List<FileInfo> batchDeleteFiles(long[] ids);

	/**
	 * Ids are strings here, not longs; the single delete flag chooses the operation for every
	 * listed id.
	 */
	List<String> batchRestoreOrDeleteFiles(List<String> ids, boolean delete);
    
    boolean trashFile(String nodeId);
    
    boolean restoreFile(String nodeId);
    
	/**
     * Search files by name under the parent folder
     *
     * @param parentId parent folder id
     * @return File List
     */
    List<FileInfo> search(long parentId, String name, int offset, int pageSize);
    
    boolean clearRecyclebin();
    
    /**
     * Download file directory results based on parent folder id
     *
     * @param parentId parent folder id
     * @return File List
     */
    List<FileInfo> findList(long parentId, String category);
    
    /**
     * Pages by marker, while search pages by offset and pageSize; the next marker comes back
     * inside FileInfoListAndMarker.
     */
    FileInfoListAndMarker findListByPage(long parentId, String category, String marker, int pageSize);
    
    FileInfoListAndMarker getRecyclebinListByPage(String marker, int pageSize);
    
    FileInfo getFileInfoByPath(String path);

    /**
     * Local file directory results based on parent folder id
     *
     * @param parentId parent folder id
     * @return File List
     */
    List<FileInfo> findLocal(long parentId, String path, String fileType, String thumbnail, boolean isThumbnail);

    void updateLocalThumbnail(String path, String thumbnail);

    FileInfo getFileInfoByFileId(String nodeId);

    FileInfo getCloudById(long id);
    
    /**
     * One combined overload takes a single hash; the other takes a slice list instead.
     */
    String combined(String fileType, String fileId,String hash);

	String combined(String fileType, String fileId, List<TSlice> sliceList);

    long getCloudIdByPath(String path);

    /**
     * The long overload keys on the local numeric id, the String overload on the cloud node id.
     */
    String getCloudPathById(long nodeId);
    
    String getCloudPathById(String nodeId);

}
