/*
 * Base for one module's sync run on an AsyncTaskEx. Subclasses implement doSync for the background
 * step, and the final callbacks forward start, progress, result or failure to an optional
 * TaskListener, each tagged with the module. doInBackground catches any exception from doSync,
 * stores it and returns null. onPostExecute then reports it through onException instead of
 * onComplete.
 */
package cn.dradaria.cloud.sync.task;

import android.content.Context;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.sync.common.SyncModuleCtrl;
import cn.dradaria.cloud.sync.common.SyncStatus;
import cn.dradaria.cloud.sync.framework.SyncException;
import cn.dradaria.cloud.utils.AsyncTaskEx;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.TaskListener;

public abstract class SyncAsyncTask extends AsyncTaskEx<Void, SyncStatus, SyncStatus> {
    protected final SyncModuleCtrl moduleCtrl;
    protected final SyncModule module;
    protected final Context context;
    private TaskListener<SyncModule, SyncStatus, SyncStatus> listener;
    /**
     * Written on the background thread and read in onPostExecute or onCancelled; stays null when
     * doSync succeeds.
     */
    private Exception exception;

    public SyncAsyncTask(Context context, SyncModule module) {
        // Keeping the application context avoids holding a shorter-lived Activity or Service for
        // the task's lifetime.
        this.context = context.getApplicationContext();
        this.module = module;
        this.moduleCtrl = module.createModuleCtrl(this.context, SyncModuleCtrl.HANDLER);
    }


    @Override
    protected SyncStatus doInBackground(Void... params) {
        SyncStatus result;
        try {
            result = doSync();
        } catch (Exception e) {
            if (LogUtil.DEBUG) {
                LogUtil.e("SyncException:" + e);
            }
            this.exception = e;
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    protected abstract SyncStatus doSync() throws SyncException;

    @Override
    protected final void onPostExecute(SyncStatus result) {
        LogUtil.d("janedoe:onPostExecute=" + module.getToken());
        if (listener != null) {
            if (exception == null) {
                listener.onComplete(result, module);
            } else {
                // Failures always carry SYNC_ERROR's code with the exception's own message, which
                // may be null.
                listener.onException(ErrorCode.SYNC_ERROR.getCode(), exception.getMessage(), module);
            }
        }
    }

    @Override
    protected final void onProgressUpdate(SyncStatus... values) {
        if (listener != null) {
            // Only the first value of a progress batch is forwarded; an empty batch is logged in
            // debug builds and dropped.
            if (values != null && values.length > 0) {
                listener.onProgress(values[0], module);
            } else {
                if (LogUtil.DEBUG) {
                    LogUtil.e("onProgressUpdate error ");
                }
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        if (listener != null) {
            listener.onStart(module);
        }
    }

    @Override
    protected final void onCancelled() {
        if (listener != null) {
            // Cancellation without a stored SyncException, including no exception at all, reports
            // SYNC_CANCEL with its localized message. A stored SyncException is reported as a sync
            // error with its message.
            if (!(exception instanceof SyncException)) {
                ErrorCode error = ErrorCode.SYNC_CANCEL;
                listener.onException(error.getCode(), error.getMessage(context), module);
            } else {
                listener.onException(ErrorCode.SYNC_ERROR.getCode(), exception.getMessage(), module);
            }
        }
    }

    @Override
    protected final void onCancelled(SyncStatus syncStatus) {
        super.onCancelled(syncStatus);
    }

    public final void setListener(TaskListener<SyncModule, SyncStatus, SyncStatus> listener) {
        this.listener = listener;
    }
}
