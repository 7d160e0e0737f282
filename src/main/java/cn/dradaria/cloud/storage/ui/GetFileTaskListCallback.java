/*
 * Receives either the full list of transfer tasks or an error code and message.
 */
package cn.dradaria.cloud.storage.ui;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;

import java.util.List;

public interface GetFileTaskListCallback {

    void onException(int errorCode, String errorMessage);

    void onComplete(List<FileTransferTask> fileTasks);
}
