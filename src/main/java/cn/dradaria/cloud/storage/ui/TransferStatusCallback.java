package cn.dradaria.cloud.storage.ui;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;

/**
 * Receives per-task status with two long arguments, plus errors.
 */
public interface TransferStatusCallback {
    void onStatus(int mStatus, long arg1, long arg2, FileTransferTask transTask);

    void onException(int errorCode, String errorMessage);
}
