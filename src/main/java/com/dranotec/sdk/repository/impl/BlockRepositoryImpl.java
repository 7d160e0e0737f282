/*
 * Stores and looks up TBlock rows through the block-table DAO, and creates cloud files for upload.
 * The two existence checks count rows by transfer_id, using transfer_type 1 for the upload check
 * and 2 for the download check. createFile resolves the parent's cloud path and asks the cloud to
 * create the file only when no node exists there yet. It returns the result as an unsaved TBlock.
 * Single-row methods catch SQLDataException, print it, and fall back to 0, null or no change.
 */
package com.dranotec.sdk.repository.impl;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.dranotec.sdk.api.bean.UploadInfo;
import com.dranotec.sdk.api.common.Response;
import com.dranotec.sdk.api.exception.RequestCloudException;
import com.dranotec.sdk.api.transfer.UploadObject;
import com.dranotec.sdk.common.NuLog;
import com.dranotec.sdk.repository.IBlockRepository;
import com.dranotec.sdk.repository.Utils;
import com.dranotec.sdk.repository.context.CloudContextWrapper;
import com.dranotec.sdk.repository.provider.CloudProvider;
import com.dranotec.sdk.repository.provider.bean.TBlock;
import com.dranotec.sdk.repository.provider.dao.BlockDao;

import java.io.File;
import java.sql.SQLDataException;
import java.util.List;

public class BlockRepositoryImpl implements IBlockRepository<TBlock> {
    private static final String TAG = "BlockRepositoryImpl";
    /**
     * Taken once from CloudProvider's block table; every persistence call in this class goes
     * through it.
     */
    private BlockDao mDao;

    public BlockRepositoryImpl() {
        mDao = (BlockDao) CloudProvider.INSTANCE.getDao(CloudProvider.TABLE_BLOCK);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public int checkDownloadTaskExsist(String pRemoteFile) {
        int result;
        try {
            // Matches rows whose transfer_id is the quoted remote path and whose transfer_type is
            // 2. A SQLDataException yields 0, so a failed query reads the same as "no task".
            result = mDao.count(String.format("%s = %s and %s = %d", "transfer_id", quoteLiteral(pRemoteFile), "transfer_type", 2));
        } catch (SQLDataException e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    @Override
    public int findByUploadId(int transferType, String transferId) {
        return 0;
    }

    @Override
    public void updateStatus(int status, String remotePath) {

    }

    @Override
    public List<TBlock> findByUploadId(int transferType, int status) {
        return null;
    }

    @Override
    public void update(TBlock upload) {
        try {
            // Every row whose transfer_id equals the block's transfer id gets the block's values.
            // The id is passed as a bound argument, not formatted into the SQL.
            mDao.update(upload, String.format("%s =?", "transfer_id"), new String[]{upload.getTransferId()});
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void batchUpdate(List<TBlock> uploadInfo) {
        mDao.batchUpdate(uploadInfo);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public int checkUploadTaskExsist(String localPath) {
        int result;
        try {
            // Same counting as the download check, but keyed by local path with transfer_type 1.
            result = mDao.count(String.format("%s = %s and %s = %d", "transfer_id", quoteLiteral(localPath), "transfer_type", 1));
        } catch (SQLDataException e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    @Override
    public void batchUpdateStatus(int pFlag, int pToflag, List<TBlock> pRemotepaths) {

    }

    /**
     * Wraps the value in single quotes and doubles any embedded quote, so it's becomes 'it''s'. A
     * null becomes bare NULL, and "transfer_id = NULL" matches no row in SQL, so the count is 0.
     */
    private static String quoteLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }

    @Override
    public TBlock createFile(File pFile, long pId) throws RequestCloudException {
        // Delegates with the fixed type "file".
        return createFile(pFile, "file", pId);
    }

    @Override
    public void delete(TBlock tSlice) {
        try {
            mDao.delete(tSlice);
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
    }

    @Override
    public TBlock findByUpload(String localPath, Long pId) {
        TBlock result;
        try {
            // Null on SQLDataException, so callers must handle a null result.
            result = mDao.findByUpload(localPath, pId);
        } catch (SQLDataException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    public List<TBlock> findAll() {
        return null;
    }

    @Override
    public void save(TBlock tSlice) {
        try {
            mDao.save(tSlice);
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when a node already exists at the target path, when the parent path is empty,
     * when the response or its body is null, or when any exception other than
     * RequestCloudException occurs.
     */
    private TBlock createFile(File pFile, String pFileType, Long pId) throws RequestCloudException {
        try {
            TBlock block;
            String currentId = Utils.getServerPath(pId);
            String path = pFile.getName();
            // A "root" id maps to a fixed apps folder; any other id is resolved to its cloud path.
            // The file name is appended, so root plus a.txt gives that folder followed by /a.txt.
            String fileNodeId = Utils.getCloudByServerPath(String.format("%s/%s",
                    currentId.equals("root") ? "/apps/nubia_cloud" : Utils.getCloudPathById(currentId), path));

            NuLog.dDebug(TAG, "createFileOrFolder pFileName=" + pFile.getName() + " pFileType="
                    + pFileType + " pId=" + pId + " currentId=" + currentId
                    + ",fileNodeId=" + fileNodeId);
            // A non-empty node id means the file is already in the cloud, so nothing is created.
            if (!TextUtils.isEmpty(fileNodeId)) {
                return null;
            }
            // An empty server path means the parent could not be resolved.
            if (TextUtils.isEmpty(currentId)) {
                return null;
            }
            UploadObject upload = CloudContextWrapper.getContext().getFactory().get(UploadObject.class);
            Response<UploadInfo> rs = upload.createFile(pFile, pFileType, currentId);
            if (rs != null && rs.getResponse() != null) {
                block = new TBlock();
                UploadInfo uploadInfo = rs.getResponse();
                block.setFileId(uploadInfo.filedId);
                // The upload id becomes the transfer id, which is the key that update() later
                // matches on.
                block.setTransferId(uploadInfo.uploadId);
                block.setUploadUrl(uploadInfo.uploadUrl);
                block.setNumber(1L);
                block.setParentId(pId);
                block.setFileName(pFile.getName());
                block.setLocalPath(pFile.getPath());
                block.setTotalSize(pFile.length());
                return block;
            }

        } catch (RequestCloudException ex) {
            // Rethrown so cloud request failures reach the caller instead of being swallowed by
            // the generic catch below.
            throw ex;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void updateByPath(TBlock pFile) {
        try {
            // Both local_path and parent_id must match; the parent id is turned into text for its
            // bound argument.
            mDao.update(pFile, String.format("%s =? and %s=?", "local_path", "parent_id"),
                    new String[]{pFile.getLocalPath(), pFile.getParentId() + ""});
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
    }
}
