/*
 * Packages items for local backup off the main thread. For each CloudTransItem, in list order, it
 * picks a cache directory by data type, creates a backup Composer for that type and has it prepare
 * its output directory. It then records the outcome through finishItem, which sets a state code,
 * attaches the output folder on success and reports the item to the callback. setCanceled may be
 * called from another thread; it stops the loop before the next item and forwards cancellation to
 * the composer currently held.
 */
package com.talletia.cloud.backup.module.engine.backup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.ComposerFactory;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.composer.launcher.DeskTopBackupComposer;
import com.braranor.backup.composer.launcher.LauncherInstance;
import com.braranor.backup.reporter.IProgressReporter;
import com.braranor.log.ASlog;
import com.braranor.weshare.cpnew.CpType;
import com.talletia.cloud.backup.module.engine.base.LocalProcessCallback;
import com.talletia.cloud.backup.module.entity.CloudTransItem;
import com.talletia.cloud.utils.CloudBackupUtils;

import java.util.List;

public class CBackupTask extends AsyncTask<Void, Void, Void> {
    private List<CloudTransItem> items;
    private Context context;
    private LocalProcessCallback callback;
    /**
     * Volatile because setCanceled writes it from another thread while the background loop reads
     * it between items.
     */
    private volatile boolean canceled = false;
    //用于单独取消composer任务
    private Composer currentComposer = null;
    /**
     * Every method is empty, so composer progress and result notifications are discarded; outcomes
     * come only from prepareOutputDir.
     */
    private IProgressReporter progressReporter = new IProgressReporter() {
        @Override
        public void notifyProgress(final int count, final int estimateCount) {

        }

        @Override
        public void notifyResult(int result) {
        }

        @Override
        public void notifyBegin(Composer composer) {

        }

        @Override
        public void notifyEnd() {

        }

        @Override
        public void notifyCompleted(Composer composer, Bundle bundle) {
        }

        @Override
        public void notifyFailed(Composer composer, String mark) {

        }

        @Override
        public void notifySuccess(Composer composer) {

        }
    };

    public CBackupTask(Context context, List<CloudTransItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ASlog.debugTagged("CBackupTask", "start:" + items.size());
        for (int i = 0; i < items.size(); i++) {
            if (canceled) {
                ASlog.debugTagged("CBackupTask", "return for canceled");
                break;
            }

            CloudTransItem item = items.get(i);
            DataType dataType = CpType.getDataType(item.getItemType());
            String path = CloudBackupUtils.getCloudCachePath(context);
            // These three data types are packaged under the external cache path, all others under
            // the internal one.
            if (dataType == DataType.SETTINGS || dataType == DataType.LAUNCHER || dataType == DataType.BLOCK) {
                path = CloudBackupUtils.getExternalCloudCachePath(context);
            }
            // An empty path fails the item at once and skips composer creation for it.
            if (TextUtils.isEmpty(path)) {
                finishItem(false, item, null);
                continue;
            } else {
                item.setState(101);
            }
            if (dataType == DataType.LAUNCHER) {
                LauncherInstance.getInstance().setHandled(true);
            }

            Composer composer = ComposerFactory.createBackupComposerWithPath(dataType, context, path);
            composer.setReporter(progressReporter);
            // Kept so setCanceled can reach the composer being run; it still refers to the last
            // one after the loop ends.
            this.currentComposer = composer;
            if (dataType == DataType.LAUNCHER) {
                composer.setNeedCompress(true);
            }
            // A composer that does not report itself remote is not run, and its item is reported
            // as failed.
            boolean useRemoteProvider = composer.isRemote();
            if (!useRemoteProvider) {
                ASlog.errorTagged("CBackupTask", "start:" + dataType + "--init fail");
                finishItem(false, item, null);
            } else {
                int result = composer.prepareOutputDir();

                if (result == 8193) {
                    // Plain string concatenation, so the separator must come from path or from the
                    // subfolder.
                    String folder = path + composer.getSubFolder();
                    ASlog.debugTagged("CBackupTask", "start:" + dataType + "--OKB_TASK_SUCCESS:" + folder);
                    finishItem(true, item, folder);
                } else {
                    ASlog.debugTagged("CBackupTask", "start:" + dataType + "--result:" + result + "--folder:" + composer.getSubFolder());
                    composer.clearData();
                    finishItem(false, item, null);
                }
            }

            // The desktop composer's proxy is released after every item it handles, whether
            // packaging succeeded or failed.
            if (composer instanceof DeskTopBackupComposer) {
                ((DeskTopBackupComposer) composer).releaseProxy();
            }
        }

        return null;
    }

    /**
     * 取消备份打包任务，调用此方法后，将备份服务中的其它备份打包也取消
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
        if (currentComposer != null) {
            currentComposer.setCancelled(canceled);
        }
    }

    private void finishItem(boolean isPrepared, CloudTransItem item, String folder) {
        // Cancellation is only logged here; the item is still given its final state and reported.
        if (canceled) {
            ASlog.debugTagged("CBackupTask", "return for canceled");
        }
        if (isPrepared) {
            item.setState(110);
            if (folder != null) {
                CloudBackupUtils.addToCpItem(item, folder);
            }

        } else {
            item.setState(120);
        }
        // The callback runs on the background thread and may be null, since the engine clears it
        // on cancel.
        if (callback != null) {
            callback.onItemProcessed(item);
        }

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    public void setCallback(LocalProcessCallback callback) {
        this.callback = callback;
    }
}
