/*
 * Implements UploadRecord by passing calls to a block repository and a slice repository held in
 * fields. Each instance makes its own pair, and FileUploadEntity makes one instance per upload.
 */
package com.dranotec.sdk.framework.domain.upload.record.impl;

import com.dranotec.sdk.api.exception.RequestCloudException;
import com.dranotec.sdk.framework.domain.upload.record.UploadRecord;
import com.dranotec.sdk.repository.IBlockRepository;
import com.dranotec.sdk.repository.ISliceRepository;
import com.dranotec.sdk.repository.impl.BlockRepositoryImpl;
import com.dranotec.sdk.repository.impl.SliceRepositoryImpl;
import com.dranotec.sdk.repository.provider.bean.TBlock;
import com.dranotec.sdk.repository.provider.bean.TSlice;

import java.io.File;
import java.sql.SQLDataException;
import java.util.List;

public class UploadRecordImpl implements UploadRecord {

    private IBlockRepository<TBlock> mBlockRepository = new BlockRepositoryImpl();
    private ISliceRepository<TSlice> mSliceRepository = new SliceRepositoryImpl();

    @Override
    public void saveBlock(TBlock block) {
        mBlockRepository.save(block);
    }

    @Override
    public void updateBlock(TBlock block) {
        mBlockRepository.update(block);
    }

    @Override
    public void updateBlockByPath(TBlock block) {
        // FileUploadEntity calls this after createFile, to save the block that now carries a file
        // id and a slice count.
        mBlockRepository.updateByPath(block);
    }

    @Override
    public void delBlock(TBlock block) {
        mBlockRepository.delete(block);
    }

    @Override
    public TBlock getFile(String fileId) {
        return null;
    }

    @Override
    public void batchSliceInsert(List<TSlice> slices) {
        mSliceRepository.batchInsert(slices);
    }

    @Override
    public void saveSlice(TSlice slice) {
        mSliceRepository.save(slice);
    }

    @Override
    public void batchSliceDel(String fileId) {
        mSliceRepository.batchDelete(fileId);
    }

    @Override
    public void batchSliceDel(List<TSlice> slices) {
        mSliceRepository.batchDelete(slices);
    }

    @Override
    public void batchSliceUpdate(List<TSlice> entities) {
        mSliceRepository.batchUpdate(entities);
    }

    @Override
    public void delSlice() {

    }

    @Override
    public int checkUploadTaskExsist(String taskId) {
        return 0;
    }

    @Override
    public TBlock findByUpload(String path, Long parentId) {
        // A SQLDataException is printed and turned into null, so a failed lookup looks the same as
        // no row. FileUploadEntity.init then saves a new block.
        try {
            return mBlockRepository.findByUpload(path, parentId);
        } catch (SQLDataException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<TSlice> findSliceAll() {
        return null;
    }

    @Override
    public List<TSlice> getSlices(String fileId) {
        // The file id is passed as the block id that the slice repository looks up by.
        return mSliceRepository.findByBlockId(fileId);
    }

    @Override
    public TBlock createFile(File file, long parentId) throws RequestCloudException {
        // RequestCloudException passes through unchanged; FileUploadEntity.upload catches it and
        // reads its code.
        return mBlockRepository.createFile(file, parentId);
    }
}
