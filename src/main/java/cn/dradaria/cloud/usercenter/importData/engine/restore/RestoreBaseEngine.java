/*
 * Restores backed-up data from the directory in path. restore() first loads the metadata:
 * ManifestInfo for pim or temporary backup paths, VersionInfo3G otherwise. It then builds
 * composers, calls the subclass doRestore, reports the error-count total and runs each composer in
 * order. SMS and MMS composers run while an InterceptStoper is active. restore() returns true only
 * when setup succeeds with no cancel or exception, and a temporary backup directory is deleted
 * afterwards whatever the outcome.
 */
package cn.dradaria.cloud.usercenter.importData.engine.restore;

import android.content.Context;

import cn.dradaria.cloud.usercenter.importData.CancelException;
import cn.dradaria.cloud.utils.LogUtil;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.ComposerFactory;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.data.InterceptStoper;
import com.braranor.backup.reporter.IProgressReporter;
import com.braranor.backup.ui.BackupProxy;
import com.braranor.backup.ui.ThirdPartyBackupController;
import com.braranor.backup.ui.data.EvtNotifyRestoreCancel;
import com.braranor.backup.ui.engine.BackupParameter;
import com.braranor.backup.utils.ManifestInfo;
import com.braranor.backup.utils.VersionInfo3G;
import com.braranor.httpd.common.utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class RestoreBaseEngine {
    protected Context context;
    protected IProgressReporter progressReporter;
    protected String path;
    protected List<Composer> composers;
    protected boolean canceled;
    /**
     * Created for each SMS or MMS composer and destroyed once that composer ends.
     */
    private InterceptStoper interceptStoper;

    public RestoreBaseEngine(Context context,
                             IProgressReporter progressReporter,
                             String path) {
        this.context = context;
        this.progressReporter = progressReporter;
        this.path = path;
        composers = new ArrayList<Composer>();
    }

    private void addComposer(Composer composer) {
        if (composer != null) {
            composer.setReporter(progressReporter);
            composers.add(composer);
            LogUtil.d("RestoreEngine", "addComposer name=" + composer.getLogTag());
        }
    }

    /**
     * Factory composers receive path when created and are marked finished before queueing. Any
     * APPS parameter skips third-party proxies. Otherwise each parameter is mapped to a proxy key,
     * so only proxies for requested types are used. Two parameters mapping to the same key queue
     * two composers.
     */
    private boolean createComposers(List<BackupParameter> parameters) {
        boolean isAppData = false;
        for (BackupParameter parameter : parameters) {
            if (parameter.getDataType() == DataType.APPS) {
                isAppData = true;
            }
            if (parameter.getDataType().ordinal() < DataType.THIRD_PARTY.ordinal()) {
                Composer composer = ComposerFactory.createRestoreComposerByParameter(parameter, context, path);
                if (composer == null) {
                    return false;
                }
                if (!composer.isFinished()) {
                    composer.isRemote();
                    composer.markFinished();
                }
                addComposer(composer);
            }
        }
        if (isAppData) {
            return true;
        }
        for (BackupParameter parameter : parameters) {
            String proxyKey = ThirdPartyBackupController.getInstance().getDataTypePath(parameter.getDataType());
            if (proxyKey != null) {
                BackupProxy proxy = ThirdPartyBackupController.getInstance().getProxies().get(proxyKey);
                if (proxy != null && proxy.isRemainPathEnabled()) {
                    addComposer(proxy.createRestoreComposer(path));
                }
            }
        }
        return true;
    }

    private int getTotalCount() {
        int totalCount = 0;
        for (Composer composer : composers) {
            totalCount += composer.getErrorCount();
        }
        return totalCount;
    }

    private void stopIntercept() {
        if (interceptStoper != null) {
            interceptStoper.destroy();
        }
    }

    private void startIntercept() {
        interceptStoper = new InterceptStoper(context, null);
        waitForIntercept();
    }

    /**
     * Waits at least one second, then polls once a second until the stopper reports stopped or
     * more than 10000 ms have passed since the start, so at most about eleven seconds. An
     * interrupt ends the wait early after printing the stack trace.
     */
    private void waitForIntercept() {
        if (interceptStoper != null) {
            try {
                long time = System.currentTimeMillis();
                Thread.sleep(1000);
                while (!interceptStoper.isStopped()) {
                    Thread.sleep(1000);
                    long now = System.currentTimeMillis();
                    if (now - time > 10000) {
                        break;
                    }
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Unlike the backup engine, canceled is set even when no composer exists yet.
     */
    public void cancel() {
        canceled = true;
        if (composers != null && composers.size() > 0) {
            for (Composer composer : composers) {
                composer.setCancelled(true);
            }
        }
    }

    protected boolean setupComposer(List<BackupParameter> parameters) {
        LogUtil.d("RestoreEngine", "setupComposer begin...");
        boolean result = createComposers(parameters);
        LogUtil.d("RestoreEngine", "setupComposer finish");
        return result;
    }

    protected abstract void doRestore();

    /**
     * Cancel is checked only before each composer starts; a cancel during a composer is caught
     * later by restore. An exception inside a composer becomes result 8194 and is reported, so
     * later composers still run. The finally block destroys the interceptor even when the composer
     * throws.
     */
    protected void runRestore() throws CancelException {
        int result;
        for (Composer composer : composers) {
            LogUtil.d("RestoreEngine", "Restore->composer:" + composer.getLogTag() + " start...");
            if (composer.isCancelled()) {
                LogUtil.d("RestoreEngine", "Restore->composer:" + composer.getLogTag() + " canceled");
                throw new CancelException("Restore canceld.");
            }
            boolean intercepting = false;
            try {
                composer.setOutPath(path);
                if (!composer.isFinished()) {
                    composer.isRemote();
                    composer.markFinished();
                }
                composer.reportFinished();
                LogUtil.d("RestoreEngine", "Restore->composer:" + composer.getLogTag() + " init finish");
                if (composer.getDataType() == DataType.SMS || composer.getDataType() == DataType.MMS) {
                    startIntercept();
                    intercepting = true;
                }
                result = composer.prepareOutputDir();
                LogUtil.d("RestoreEngine", "Restore->composer:" + composer.getLogTag() + " result=" + result);
            } catch (Exception e) {
                result = 8194;
                LogUtil.e("RestoreEngine", "Restore throw exception:" + e.getMessage());
            } finally {
                if (intercepting) {
                    stopIntercept();
                }
            }
            composer.reportProgress(result);
            LogUtil.d("RestoreEngine", "Restore->composer:" + composer.getLogTag() + " finish");
        }
    }

    /**
     * If setupComposer fails, no composer runs and the result stays false, but notifyEnd is still
     * sent unless canceled.
     */
    public boolean restore(List<BackupParameter> parameters) {
        LogUtil.d("startRestore");
        boolean result = false;
        if (ManifestInfo.isPimPath(path) || ManifestInfo.isTmpBackupPath(path)) {
            ManifestInfo.getInstance().load(path);
        } else {
            VersionInfo3G.getInstance2().load(path);
        }
        try {
            if (setupComposer(parameters)) {
                doRestore();

                progressReporter.notifyResult(getTotalCount());

                runRestore();

                result = true;
            }
            if (!canceled) {
                progressReporter.notifyEnd();
            }

            // Rethrown so the catch below posts EvtNotifyRestoreCancel and the result becomes
            // false.
            if (canceled) {
                LogUtil.e("RestoreEngine", "isCancel");
                throw new CancelException("Restore canceled.");
            }
        } catch (CancelException e) {
            result = false;
            e.printStackTrace();
            EventBus.getDefault().post(new EvtNotifyRestoreCancel());
        } catch (Exception e) {
            result = false;
            LogUtil.e("RestoreEngine", "restore exception:" + e.getMessage());
            if (progressReporter != null) {
                progressReporter.notifyEnd();
            }
        } finally {
            // Runs on success, failure and cancel alike, so a temporary backup directory never
            // outlives one restore call.
            if (ManifestInfo.isTmpBackupPath(path)) {
                boolean rmResult;
                File tmpDir = new File(path);
                if (tmpDir.exists()) {
                    rmResult = ZipUtils.deleteDirectory(new File(path));
                    LogUtil.d("RestoreEngine", "tmpPath=\"" + path + "\" delete result=" + rmResult);
                }
            }
        }
        return result;
    }
}
