package com.dranotec.sdk.repository;

import com.dranotec.sdk.repository.bp.CrudBp;
import com.dranotec.sdk.repository.provider.bean.TBlock;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchDelete;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchInsert;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchUpdate;

import java.util.List;

/**
 * slice block dao.
 */


public interface ISliceRepository<T> extends CrudBp<T>, BatchUpdate<T>,
        BatchInsert<T>, BatchDelete<T> {

    /**
     * find bolck by id.
     *
     * @param blockId
     * @return
     */
    List<T> findByBlockId(String blockId);

    /**
     * find slice by upload id.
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

    List<T> findByUploadId(int type,String uploadId);
    /**
     *
     * @param type
     * @param status
     * @return
     */

    List<T> findByUploadId(int type,int status);

    /**
     *
     * @param blockId
     */

    void batchDelete(String blockId);

    /**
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
     * Spelled Exist here but Exsist in IBlockRepository, BlockBp and SliceBp; a class implementing
     * several needs both names.
     */
    int checkDownloadTaskExist(String taskId);

    /**
     * The upload check has the same spelling split as the download check.
     */
    int checkUploadTaskExist(String taskId);

}
