package com.dranotec.sdk.repository.bp;

import com.dranotec.sdk.repository.provider.bean.TBlock;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchUpdate;

import java.util.List;

/**
 * Unlike IBlockRepository, findByUpload here takes only the upload id and no sequence number.
 */
public interface BlockBp<T> extends CrudBp<T>, BatchUpdate<T> {

    /**
     * update status .
     *
     * @param status status
     * @param uploadId record id
     */
    void updateStatus(int status,String uploadId);

    /**
     * find block by upload id.
     *
     * @param uploadId
     * @return
     */
    T findByUpload(String uploadId);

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
     *
     * @param blocks
     */
    void batchUpdateStatus(int status,int transferType,List<TBlock> blocks);

    /**
     * Uses the Exsist spelling shared with IBlockRepository, so one class can satisfy both with
     * one method.
     */
    int checkDownloadTaskExsist(String taskId);

    int checkUploadTaskExsist(String taskId);

}
