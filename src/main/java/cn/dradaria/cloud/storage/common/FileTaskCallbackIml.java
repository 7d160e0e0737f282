/*
 * Adapts a local ProgressListener to the binder callback so that a remote engine can report task
 * status and errors and ask for the progress interval. Each binder call is forwarded unchanged to
 * the wrapped listener.
 */
package cn.dradaria.cloud.storage.common;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.utils.ProgressListener;

import java.util.Objects;

public class FileTaskCallbackIml extends IFileTaskCallback.Stub {

    private ProgressListener<FileTransferTask> mFileTaskListener;

    public FileTaskCallbackIml(ProgressListener<FileTransferTask> listener) {
        // Rejects null at construction, so later binder calls never reach a null listener.
        Objects.requireNonNull(listener);
        mFileTaskListener = listener;
    }

    @Override
    public long progressInterval() {
        return mFileTaskListener.progressInterval();
    }

    @Override
    public void onFileTaskStatus(int state, long pos, long length, FileTransferTask task) {
        mFileTaskListener.onStatus(state, pos, length, task);
    }

    /**
     * The int received is the interface's errorType value, passed on as is, despite the taskId
     * name here.
     */
    @Override
    public void onException(int taskId, String errorMsg) {
        mFileTaskListener.onException(taskId, errorMsg);
    }
}
