package com.dranotec.sdk.repository;

import com.dranotec.sdk.api.exception.RequestCloudException;
import com.dranotec.sdk.repository.bp.CrudBp;
import com.dranotec.sdk.repository.provider.bean.TBlock;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchUpdate;

import java.io.File;
import java.sql.SQLDataException;
import java.util.List;

/**
 *
 * block dao.
 */

public interface IBlockRepository<T> extends CrudBp<T>, BatchUpdate<T> {

    /**
     * create file info.
     *
     * @param path
     * @param size
     * @return
     * @throws RequestCloudException
     */
    T createFile(File path, long size) throws RequestCloudException;

    /**
     * find block by upload id.
     *
     * @param uploadId
     * @param seq
     * @return
     * @throws SQLDataException
     */
    T findByUpload(String uploadId,Long seq) throws SQLDataException;

    /**
     *
     * @param type
     * @param uploadId
     * @return
     */
    int findByUploadId(int type,String uploadId);

    /**
     *
     * @param type
     * @param status
     * @return
     */
    List<T> findByUploadId(int type,int status);

    /**
     * update status.
     *
     * @param status
     * @param uploadId
     */
    void updateStatus(int status,String uploadId);
    /**
     * @param blocks
     */
    void batchUpdateStatus(int status,int transferType,List<TBlock> blocks);

    /**
     * Takes the whole record; the interface does not say which of its fields are matched and which
     * are written.
     */
    void updateByPath(T t);

    /**
     * Spelled Exsist here but Exist in ISliceRepository; a class implementing both needs each
     * spelling as its own method.
     */
    int checkDownloadTaskExsist(String taskId);

    /**
     * The upload check has the same spelling split as the download check.
     */
    int checkUploadTaskExsist(String taskId);

}
