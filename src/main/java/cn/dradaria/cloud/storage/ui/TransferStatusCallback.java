package cn.dradaria.cloud.storage.ui;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;

/**
 * Receives per-task status with its current and total size, plus errors.
 */
public interface TransferStatusCallback {
    void onStatus(int state, long currentSize, long totalSize, FileTransferTask transTask);

    void onException(int errorCode, String errorMessage);
}
