/*
 * Runs the sliced, resumable upload of one file and keeps its progress in local TBlock and TSlice
 * records, so a later run continues where the last one stopped. The constructor finds or saves the
 * block for the local path and parent id. upload() reloads it and hands it to uploadSlices, which
 * creates the remote file on a first run and splits it into slices. It then asks the server which
 * slices it holds, sends the rest one at a time and asks the server to combine them. Every outcome
 * goes to the TransferFileInfo's status listener as a FLAG_ value with the bytes sent so far.
 * uploadPause and uploadCancel may come from another thread; they set volatile flags that
 * uploadSlices checks between steps.
 */
package com.dranotec.sdk.framework.entity;

import android.text.TextUtils;

import com.dranotec.sdk.ali.upload.UploadFile;
import com.dranotec.sdk.api.bean.UploadInfo;
import com.dranotec.sdk.api.common.Response;
import com.dranotec.sdk.api.exception.RequestCloudException;
import com.dranotec.sdk.api.transfer.UploadObject;
import com.dranotec.sdk.bean.FileInfo;
import com.dranotec.sdk.bean.transfer.FileMonitor;
import com.dranotec.sdk.bean.transfer.FileStatusListener;
import com.dranotec.sdk.bean.transfer.TransferFileInfo;
import com.dranotec.sdk.common.NuLog;
import com.dranotec.sdk.framework.domain.upload.record.UploadRecord;
import com.dranotec.sdk.framework.domain.upload.record.impl.UploadRecordImpl;
import com.dranotec.sdk.framework.utils.SplitUtils;
import com.dranotec.sdk.repository.Utils;
import com.dranotec.sdk.repository.context.CloudContextWrapper;
import com.dranotec.sdk.repository.provider.CloudProvider;
import com.dranotec.sdk.repository.provider.bean.TBlock;
import com.dranotec.sdk.repository.provider.bean.TSlice;
import com.dranotec.sdk.repository.provider.dao.NodeDao;

import java.io.File;
import java.io.IOException;
import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.List;

/**
 * 当前类主要是负责文件上传逻辑，涉及到上传过程信息存储以及进度上报，
 * 先将文件分片加上传状态存入本地sqlite中，随后进行分片上传。
 *
 */
public class FileUploadEntity<T> {
    private static final String TAG = "FileUploadEntity";
    /**
     * Set by uploadPause or by a "pause" reply from a slice upload; cleared at the start of each
     * uploadSlices run.
     */
    private volatile boolean pauseFlag;
    /**
     * Set by uploadCancel or by a "cancel" reply, and never cleared, so once it is set every later
     * upload() call ends with FLAG_CANCEL.
     */
    private volatile boolean cancelFlag;

    /**
     * Bytes confirmed so far. It is loaded from the block's currentSize, grows by each sent
     * slice's range and is written back to the block.
     */
    private long startSize;
    /**
     * Total file size, taken from the block; it stays 0 until the first uploadSlices run, so
     * earlier listener calls report 0 of 0.
     */
    private long pTotalSize;
    private Long mParentId;
    private String mLocalPath;
    /**
     * Current record for this upload: set by init, then replaced in upload() by a fresh lookup.
     */
    private TBlock block;
    /**
     * The slice transfer in flight, replaced for each slice, kept so that uploadPause and
     * uploadCancel can stop it.
     */
    private UploadFile uploadFile;
    private UploadRecord mRecord;
    private TransferFileInfo mTransferFileInfo;

    /**
     * Runs init() at once, so building the entity already reads, and may write, the local database
     * on the caller's thread.
     */
    public FileUploadEntity(TransferFileInfo fileInfo) {
        mTransferFileInfo = fileInfo;
        mLocalPath = fileInfo.getLocalPath();
        mParentId = fileInfo.getParentId();

        mRecord = new UploadRecordImpl();
        init();
    }

    /**
     * 检查任务是否被删除
     *
     * @return 任务是否已被删除
     */
    private boolean checkRemove() {
        boolean remove = false;
        TBlock block = checkFileFromBlock(mLocalPath, mParentId);

        // STATE_TASK_REMOVE is what uploadCancel sets. The block row and its slices are deleted,
        // and the caller stops with FLAG_CANCEL.
        if (mTransferFileInfo.getStatus() == TransferFileInfo.Status.STATE_TASK_REMOVE) {
            remove = true;
            if (block != null) { // 删除文件及分片数据
                mRecord.delBlock(block);
                List<TSlice> slices = mRecord.getSlices(block.getFileId());
                if (slices != null) {
                    mRecord.batchSliceDel(slices);
                }
            }
        }
        // Sends no status itself; callers test this together with cancelFlag and report
        // FLAG_CANCEL.
        return remove;
    }

    /**
     * 更新节点表数据
     *
     * @param parentId
     * @param parentNodeId
     * @param fileNodeId
     * @param fileServerPath
     */
    private void updateNodeTable(long parentId, String parentNodeId, String fileNodeId, String fileServerPath) {
        // Saves into the T_NODE dao a FileInfo that links the local parent id to the uploaded
        // file's node id, the parent's node id and the server path. A SQLDataException is only
        // logged, so a failed save does not undo the FLAG_COMPLETE already sent.
        NodeDao nodeDao = (NodeDao) CloudProvider.INSTANCE.getDao("T_NODE");

        FileInfo fileInfo = new FileInfo();
        fileInfo.setParentId(parentId);
        fileInfo.setNodeId(fileNodeId);
        fileInfo.setNodeParentId(parentNodeId);
        fileInfo.setServerPath(fileServerPath);

        try {
            nodeDao.save(fileInfo);
            NuLog.dDebug(TAG, "updateNodeTable success." + fileInfo.getNodeId() + "," + fileServerPath);
        } catch (SQLDataException e) {
            NuLog.i(TAG, "updateNodeTable failed" + e.getMessage());
        }
    }


    /**
     * 上传单个分片
     *
     * @param url
     * @param offset
     * @param length
     * @param position
     */
    private String uploadSlice(String filePath, String url, long offset, long length, long position,
                               long startSize, FileMonitor<T> monitor) throws IOException {
        // A new UploadFile is made for each slice and stored in the field, so pause or cancel
        // reaches the one running. uploadSlices reads the returned string as an etag, as the
        // replies "pause" or "cancel", or as failure when null.
        uploadFile = new UploadFile();
        return uploadFile.doUpload(url, offset, length, new File(filePath));
    }

    /**
     * 开始上传文件
     *
     * @param mBlock
     */
    private void uploadSlices(TBlock mBlock) throws Exception {
        NuLog.dDebug(TAG, "uploadSlices file=" + mBlock.getFileName() + " status=" + mTransferFileInfo.getStatus() + " cancelFlag=" + cancelFlag);
        // Cleared on every run so that a pause left over from an earlier run does not stop this
        // one; a pause requested before this point is cleared as well.
        pauseFlag = false;
        String localPath;
        // The first of several cancel checkpoints. Each one reports FLAG_CANCEL with the current
        // progress and returns; only checkRemove deletes records.
        if (checkRemove() || cancelFlag) {
            mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_CANCEL);
            return;
        }

        if (mTransferFileInfo.getStatusListener() == null) {
            throw new Exception("FileStatusListener cann not is  null");
        }

        localPath = mBlock.getLocalPath();
        pTotalSize = mBlock.getTotalSize();
        // Resumes from the saved byte count; slices the server already holds do not add to it
        // again in the loop.
        startSize = mBlock.getCurrentSize();
        String taskId = mBlock.getTransferId();
        String fileNodeId = mBlock.getFileId();
        long parentId = mBlock.getParentId();

        String parentNodeId = Utils.getServerPath(parentId); // 父节点nodeId
        File file = new File(localPath);

        // A parent whose node id is "root" uses a fixed base path; any other parent is resolved
        // through Utils. A file a.txt under root becomes the base path followed by /a.txt.
        String rootServerPath = parentNodeId.equals("root") ? "/apps/example_cloud" :
                Utils.getCloudPathById(parentNodeId); // 父目录云端路径
        String fileServerPath = String.format("%s/%s", rootServerPath, file.getName()); // 文件云端路径

        // A non-empty id means the target path already exists on the server; it is only acted on
        // while the block has no file id.
        String fileServerId = Utils.getCloudByServerPath(fileServerPath);
        TBlock block = mBlock;
        // An empty file id means createFile has not run for this block yet, so the remote file,
        // the slices and their rows are made here; a resumed block skips straight to the server
        // query.
        if (TextUtils.isEmpty(fileNodeId)) {
            NuLog.dDebug(TAG,
                    "uploadSlices parentNodeId:" + parentNodeId + ",fileServerPath:" + fileServerPath + ",fileNodeId:" + fileServerId);
            if (!TextUtils.isEmpty(fileServerId)) {
                NuLog.i(TAG, "uploadSlices 文件已存在，" + file.getName());
                if (!TextUtils.isEmpty(fileNodeId)) {
                    mRecord.batchSliceDel(fileNodeId);
                }
                mRecord.delBlock(mBlock);
                // The upload counts as complete with FLAG_ERROR_FILE_EXIST. upload() then ignores
                // this task on later runs.
                mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, pTotalSize, pTotalSize, FileStatusListener.FLAG_ERROR_FILE_EXIST);
                return;
            }

            // createFile may throw RequestCloudException; upload() turns it into FLAG_ERROR, or
            // deletes the block when the code is a quota error.
            block = mRecord.createFile(file, parentId);
            if (block == null) {
                throw new Exception("uploadSlices 文件创建失败，" + file.getName());
            }
            if (checkRemove() || cancelFlag) {
                mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_CANCEL);
                return;
            }

            // FLAG_START is sent here and again after the server query, so a first run reports it
            // twice.
            mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_START);
            // 创建文件成功，开始文件切片
            List<TSlice> slices = SplitUtils.slice(block.getFileId(), localPath, getBlockSize(pTotalSize));
            block.setNumber((long) slices.size());
            if (checkRemove() || cancelFlag) {
                mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_CANCEL);
                return;
            }

            // The block, now holding a file id and a slice count, is written before the slice
            // rows. From here on fileNodeId and taskId come from the block that createFile
            // returned.
            mRecord.updateBlockByPath(block);
            mRecord.batchSliceInsert(slices);
            fileNodeId = block.getFileId();
            taskId = block.getTransferId();
        }

        // Asks the server which slices it already holds. A null reply ends the run with
        // FLAG_ERROR and keeps the records.
        Response uploadedSlicesResponse = CloudContextWrapper.getContext()
                .getFactory().get(UploadObject.class)
                .getUploadSliced(fileNodeId, taskId);
        if (uploadedSlicesResponse == null) {
            mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_ERROR);
            return;
        }

        // Unchecked cast: the reply is read as the server's slices with their numbers and etags,
        // and the loop allows it to be null or empty.
        List<TSlice> sliceList = (List<TSlice>) uploadedSlicesResponse.getResponse();

        if (checkRemove() || cancelFlag) {
            mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_CANCEL);
            return;
        }

        mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, block.getTotalSize(), FileStatusListener.FLAG_START);

        // 提交分片
        List<TSlice> mSlices = mRecord.getSlices(block.getFileId());
        if (mSlices == null) {
            mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_ERROR);
            return;
        }

        List<TSlice> slicedSucc = new ArrayList<>();
        for (TSlice sliceEntity : mSlices) {
            // Cancel returns at once without saving progress. Pause breaks out so that the summary
            // below saves status 4.
            if (cancelFlag) {
                mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_CANCEL);
                return;
            }
            if (pauseFlag) {
                break;
            }

            // Slices match by number. When the server holds two of five slice numbers, those two
            // take the server etags and only the other three are sent.
            if (sliceList != null && sliceList.size() > 0) {// 已存在记录才进行比对，确定是否进行过上传操作
                for (TSlice uploadedSlice : sliceList) {
                    if (sliceEntity.getNumber().equals(uploadedSlice.getNumber())) {
                        sliceEntity.setEtag(uploadedSlice.getEtag());
                    }
                }
            }

            // Slices that already have an etag count toward completion but do not add to
            // startSize, which was loaded from the block's saved byte count.
            if (sliceEntity.getEtag() != null) {
                slicedSucc.add(sliceEntity);
                continue;
            }

            Response uploadUrlResponse = CloudContextWrapper.getContext()
                    .getFactory().get(UploadObject.class)
                    .getUploadUrl(taskId, fileNodeId, sliceEntity.getNumber().intValue());

            // The skipped slice keeps no etag, so slicedSucc stays short. Combining is then
            // skipped, and the run ends with FLAG_ERROR.
            if (uploadUrlResponse == null) {
                // 获取上传分片地址失败，跳过该分片
                NuLog.i(TAG, "uploadSlices 获取上传分片地址失败 uploadSliceOther sliceUrl==null");
                continue;
            }

            UploadInfo res = (UploadInfo) uploadUrlResponse.getResponse();
            // Sends range bytes of the file, starting at the slice's index offset.
            String etag = uploadSlice(localPath, res.uploadUrl,
                    sliceEntity.getIndex(), sliceEntity.getRange(), sliceEntity.getNumber().intValue(), startSize, mTransferFileInfo.getMonitor());

            // A null etag leaves the slice unsent, so the run ends incomplete and the summary
            // saves status 3 with FLAG_ERROR.
            if (etag == null) {
                // 保存为未上传成功的分片到记录中
                NuLog.i(TAG, "uploadSlices 保存为未上传成功的分片到记录中 uploadSliceOther etag==null");
                continue;
            }

            // The strings "pause" and "cancel" are read as control replies, not as etags.
            if (etag.equals("pause")) {
                // 上传被暂停
                pauseFlag = true;
                break;
            }
            if (etag.equals("cancel")) {
                // 取消当前上传 状态为取消 文件状态为未删除
                cancelFlag = true;
                mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_CANCEL);
                return;
            }

            sliceEntity.setEtag(etag);
            slicedSucc.add(sliceEntity);

            // Progress is saved after each slice, so the next run resumes after the last finished
            // slice. Two 4 MiB slices sent from zero leave currentSize at 8388608.
            startSize += sliceEntity.getRange();

            block.setCurrentSize(startSize);
            mRecord.updateBlock(block);

            mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_ING);
        }

        // Complete only when every local slice has an etag, whether it came from this run or from
        // the server.
        if (slicedSucc.size() == mSlices.size()) {// 所有分片全部上传成功
            // The combine request is made before the cancel check, so a cancel during it still
            // reports FLAG_CANCEL and keeps the records.
            Response combinedResponse = CloudContextWrapper.getContext().getFactory().get(UploadObject.class).combined(taskId, fileNodeId, slicedSucc);
            if (cancelFlag) {
                mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_CANCEL);
                return;
            }
            if (combinedResponse == null || combinedResponse.getResponse() == null) {
                //上传失败 更新当前进度到数据库 等待重新上传
                mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_ERROR);
                block.setCurrentSize(startSize);
                // Status 3 is saved after a failed attempt and 4 after a pause; init saves new
                // blocks with 2.
                block.setTransferStatus(3);
                mRecord.updateBlock(block);
            } else {
                // 上传完成，清除本地上传记录
                mRecord.batchSliceDel(fileNodeId);
                mRecord.delBlock(block);
                mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_COMPLETE);
                updateNodeTable(parentId, parentNodeId, fileNodeId, fileServerPath);
            }
        } else {
            NuLog.i(TAG, "uploadSlices 保存为未上传成功的分片到记录中,文件上传不完整");
            // currentSize is set in memory here, but the cancel branch returns before updateBlock,
            // so a cancelled run does not save it.
            block.setCurrentSize(startSize);
            if (cancelFlag) {
                mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_CANCEL);
                return;
            }
            if (!pauseFlag) {
                block.setTransferStatus(3);
                mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_ERROR);
            } else {
                block.setTransferStatus(4);
                mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_PAUSE);
            }
            mRecord.updateBlock(block);
        }
    }

    /**
     * Finds the block for this path and parent, or saves a new one with status 2, zero progress
     * and the file's current length. When the file is missing nothing is saved, and upload() later
     * fails its own file or block check.
     */
    public void init() {
        block = checkFileFromBlock(mLocalPath, mParentId);
        if (block == null) {
            File f = new File(mLocalPath);
            if (f.exists()) {
                block = new TBlock();
                block.setParentId(mParentId);
                block.setLocalPath(mLocalPath);
                block.setTotalSize(f.length());
                block.setCurrentSize(0L);
                block.setFileName(f.getName());
                block.setTransferStatus(2);
                mRecord.saveBlock(block);
            }
        }
    }


    public void upload() {
        try {
            if (cancelFlag) {
                checkRemove();
                mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_CANCEL);
                return;
            }
            // -2011 is the same code this class sends to onStatus on quota exhaustion, below; a
            // task in that status returns at once.
            if (mTransferFileInfo.getStatus() == -2011) {
                return;
            }

            if(mTransferFileInfo.getStatus() == 110) {
                return;
            }
            // Reloaded on each call so that a resumed run sees the progress saved by the previous
            // one.
            block = mRecord.findByUpload(mLocalPath, mParentId);
            // Both failures reach the generic catch below and report FLAG_ERROR.
            if (!checkFile(mLocalPath)) {
                throw new Exception("the file is not exists,can not upload");
            }
            if (block == null) {
                throw new Exception("the block is null,can not upload");
            }
            NuLog.dDebug(TAG, "upload");
            uploadSlices(block);
        } catch (Exception e) {
            if (e instanceof RequestCloudException) {
                RequestCloudException exception = (RequestCloudException) e;
                // Quota exhaustion drops the block so the task is not resumed. Any other error
                // reports FLAG_ERROR and keeps the records for a retry.
                if ("QuotaExhausted.Drive".equals(exception.getCode())) {
                    mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, -2011);
                    mRecord.delBlock(block);
                } else {
                    mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_ERROR);
                }
            } else {
                mTransferFileInfo.getStatusListener().onStatus(mTransferFileInfo, startSize, pTotalSize, FileStatusListener.FLAG_ERROR);
            }
            NuLog.i(TAG, "FileUploadEntity upload e=" + e.getMessage());
        }
    }

    public void uploadCancel() {
        // uploadSlices checks this at each checkpoint, in the slice loop and after combining; it
        // is never reset for this entity.
        cancelFlag = true;
        if (uploadFile != null) {
            uploadFile.uploadCancel();
        }
        // STATE_TASK_REMOVE makes the next checkRemove delete this upload's local records.
        mTransferFileInfo.setStatus(TransferFileInfo.Status.STATE_TASK_REMOVE);
    }

    public void uploadPause() {
        // Stops the slice in flight. uploadSlices then sees pauseFlag or a "pause" reply, leaves
        // the loop and saves status 4 with the bytes sent so far.
        pauseFlag = true;
        if (uploadFile != null) {
            uploadFile.uploadStop();
        }
    }

    private boolean checkFile(String mPath) {
        File f = new File(mPath);
        return f.exists();
    }

    /**
     * The parent id is a long here, so a null mParentId throws NullPointerException when it is
     * unboxed.
     */
    private TBlock checkFileFromBlock(String path, long parent) {
        return mRecord.findByUpload(path, parent);
    }

    /**
     * Larger files get larger slices, in six steps. Bounds are strict: exactly 12 MiB gets 2 MiB
     * slices, a 10 MiB file also gets 2 MiB, and anything up to 900 KiB gets 200 KiB.
     */
    private int getBlockSize(long pTotalSize) {
        if (pTotalSize > 12 * 1024 * 1024) {
            return 4 * 1024 * 1024;
        } else if (pTotalSize > 6 * 1024 * 1024) {
            return 2 * 1024 * 1024;
        } else if (pTotalSize > 3 * 1024 * 1024) {
            return 1 * 1024 * 1024;
        } else if (pTotalSize > 1500 * 1024) {
            return 500 * 1024;
        } else if (pTotalSize > 900 * 1024) {
            return 300 * 1024;
        }
        return 200 * 1024;
    }
}
