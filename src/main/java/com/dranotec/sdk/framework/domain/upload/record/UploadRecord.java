/*
 * Declares the local store of upload progress: TBlock rows, one per file upload, and TSlice rows
 * for that block's slices, linked by the block's file id. createFile returns a block that carries
 * a file id and may throw RequestCloudException.
 */
package com.dranotec.sdk.framework.domain.upload.record;

import com.dranotec.sdk.api.exception.RequestCloudException;
import com.dranotec.sdk.repository.provider.bean.TBlock;
import com.dranotec.sdk.repository.provider.bean.TSlice;

import java.io.File;
import java.util.List;

public interface UploadRecord {

    void saveBlock(TBlock block);

    void updateBlock(TBlock block);

    void updateBlockByPath(TBlock block);

    void delBlock(TBlock block);

    TBlock getFile(String fileId);

    void batchSliceInsert(List<TSlice> slices);

    void saveSlice(TSlice slice);

    /**
     * Deletes slices by file id; the overload below deletes exactly the given rows.
     */
    void batchSliceDel(String fileId);

    void batchSliceUpdate(List<TSlice> entities);

    void batchSliceDel(List<TSlice> slices);

    void delSlice();

    int checkUploadTaskExsist(String taskId);

    TBlock findByUpload(String path, Long parentId);

    List<TSlice> findSliceAll();

    List<TSlice> getSlices(String fileId);

    TBlock createFile(File file, long parentId) throws RequestCloudException;
}
