package com.dranotec.sdk.repository.bp;

import com.dranotec.sdk.repository.ido.Segment;
import com.dranotec.sdk.repository.provider.bean.TBlock;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchDelete;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchInsert;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchUpdate;

import java.util.List;

/**
 *
 * slice.
 */

public interface SliceBp<T> extends CrudBp<T>, BatchUpdate<T>,BatchInsert<T>,
        BatchDelete<T> {


	/**
	 * Takes Segment values rather than T, so deletion here is not limited to the record type.
	 */
	void batchDel(List<Segment> segments);

    List<T> findByUploadId(int type,String uploadId);

    List<T> findByUploadId(int type,int status);

    /**
     * find slice by upload id.
     *
     * @param uploadId
     * @return Record id
     */
    T findByUpload(String uploadId);

    /**
     * update status .
     *
     * @param status status
     * @param uploadId record id
     */
    void updateStatus(int status,String uploadId);

    /**
     * @param blocks
     */
    void batchUpdateStatus(int status,int transferType,List<TBlock> blocks);

    /**
     * The Exsist spelling matches BlockBp and IBlockRepository but not ISliceRepository, which
     * spells it Exist.
     */
    int checkDownloadTaskExsist(String taskId);

    int checkUploadTaskExsist(String taskId);
}
