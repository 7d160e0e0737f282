/*
 * Persists TSlice rows through the slice-table DAO: query by block id, update by etag, save, and
 * batch insert, update and delete. Single-row calls catch SQLDataException, print it, and return
 * null or do nothing. The list-based batch calls pass straight to the DAO without a catch.
 */
package com.dranotec.sdk.repository.impl;

import com.dranotec.sdk.repository.ISliceRepository;
import com.dranotec.sdk.repository.provider.CloudProvider;
import com.dranotec.sdk.repository.provider.bean.TBlock;
import com.dranotec.sdk.repository.provider.bean.TSlice;
import com.dranotec.sdk.repository.provider.dao.SliceDao;

import java.sql.SQLDataException;
import java.util.List;

public class SliceRepositoryImpl implements ISliceRepository<TSlice> {
    private SliceDao mDao;

    public SliceRepositoryImpl() {
        mDao = (SliceDao) CloudProvider.INSTANCE.getDao(CloudProvider.TABLE_SLICE);
    }

    @Override
    public List<TSlice> findByBlockId(String blockId) {
        try {
            // escape single quotes so the id stays inside the SQL string literal
            String escapedId = blockId == null ? null : blockId.replace("'", "''");
            // With the quotes doubled, id ab'c gives the filter " block_id = 'ab''c' ". A null id
            // is formatted as the text null, giving 'null'. A SQLDataException returns null rather
            // than an empty list.
            return mDao.findAll(String.format(" %s = '%s' ", "block_id", escapedId));
        } catch (SQLDataException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<TSlice> findByUploadId(int transferType, String transferId) {
        return null;
    }

    @Override
    public void updateStatus(int status, String remotePath) {

    }

    @Override
    public List<TSlice> findByUploadId(int transferType, int status) {
        return null;
    }

    @Override
    public void update(TSlice tUpload) {
        try {
            // Rows are matched on the sg_etag column, so every slice sharing this etag receives
            // these values.
            mDao.update(tUpload, String.format("%s =?", "sg_etag"), new String[]{tUpload.getEtag()});
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void delete(TSlice tUpload) {

    }

    @Override
    public List<TSlice> findAll() {
        return null;
    }

    @Override
    public int checkUploadTaskExist(String localPath) {
        return 0;
    }

    @Override
    public int checkDownloadTaskExist(String remotePath) {
        return 0;
    }

    @Override
    public void batchUpdateStatus(int pFlag, int pToflag, List<TBlock> pRemotepaths) {

    }

    @Override
    public void batchUpdate(List<TSlice> tUploadInfo) {
        // Delegated unchanged; unlike the single-row methods, no SQLDataException is caught here.
        mDao.batchUpdate(tUploadInfo);
    }

    @Override
    public TSlice findByUpload(String blockid) {
        return null;
    }

    @Override
    public void save(TSlice tUpload) {
        try {
            mDao.save(tUpload);
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void batchInsert(List<TSlice> uploadInfoList) {
        mDao.batchInsert(uploadInfoList);
    }

    @Override
    public void batchDelete(String blockId) {
        try {
            // Removes every slice belonging to the given block in one DAO call.
            mDao.deleteByBlockId(blockId);
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void batchDelete(List<TSlice> pSlices) {
        // Passes the list to the DAO's batch delete with no exception handling here.
        mDao.batchDelete(pSlices);
    }
}
