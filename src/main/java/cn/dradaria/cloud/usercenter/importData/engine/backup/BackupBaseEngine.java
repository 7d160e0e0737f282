/*
 * Backs up the requested data types into the directory held in path and reports progress through
 * the given reporter. backup() runs the steps in order: it resets the per-run state, creates the
 * directory, and builds one composer per built-in data type plus composers from third-party
 * proxies. It then runs each composer in list order, calls the subclass doBackup step, and finally
 * media-scans the written files. cancel() marks every composer and sets canceled, and both are
 * checked to end the run with CancelException. backup() returns false after a cancel or any
 * exception, and true otherwise.
 */
package cn.dradaria.cloud.usercenter.importData.engine.backup;

import android.content.Context;

import cn.dradaria.cloud.usercenter.importData.CancelException;
import cn.dradaria.cloud.utils.LogUtil;

import com.braranor.backup.cloudbackup.utils.FileHelper;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.ComposerFactory;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.reporter.IProgressReporter;
import com.braranor.backup.ui.BackupProxy;
import com.braranor.backup.ui.ThirdPartyBackupController;
import com.braranor.backup.ui.data.EvtNotifyDeleteDataList;
import com.braranor.backup.ui.engine.BackupParameter;
import com.braranor.backup.utils.VersionInfo3G;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.share.sdk.MediaScaner2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public abstract class BackupBaseEngine {
    protected Context context;
    protected IProgressReporter progressReporter;
    protected String path;
    protected List<Composer> composers;
    protected boolean canceled;
    /**
     * Reset to false at the start of every backup; while true, runBackup leaves the output
     * directory in place even when no composer kept its data.
     */
    private boolean keepData = false;

    public BackupBaseEngine(Context context, IProgressReporter progressReporter, String path) {
        this.context = context;
        this.progressReporter = progressReporter;
        this.path = path;
        composers = new ArrayList<Composer>();
    }

    /**
     * A null composer is silently ignored. Otherwise the engine's reporter is attached before the
     * composer is queued, so all progress goes to one reporter.
     */
    private void addComposer(Composer composer) {
        if (composer != null) {
            composer.setReporter(progressReporter);
            composers.add(composer);
        }
    }

    /**
     * Depth-first walk that adds only regular files. A path that is not a directory adds nothing,
     * and a null listFiles result (unreadable directory) is skipped by the loop guard.
     */
    private void collectFiles(String path, List<String> files) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] subFiles = file.listFiles();
            for (int i = 0; subFiles != null && i < subFiles.length; i++) {
                String subPath = subFiles[i].getAbsolutePath();
                if (subFiles[i].isFile()) {
                    files.add(subPath);
                } else {
                    collectFiles(subPath, files);
                }
            }
        }
    }

    /**
     * Removes the whole output directory, including data from composers that did finish.
     */
    private void clearData() {
        LogUtil.d("BackupEngine", "clearData delete dir:\"" + path + "\" started");
        FileHelper deleteHelper = new FileHelper();
        deleteHelper.deleteDir(path);
        LogUtil.d("BackupEngine", "clearData delete dir:\"" + path + "\" finished");
    }

    /**
     * Relies on DataType declaration order: types declared before THIRD_PARTY are built by the
     * factory, and types at or after it are third-party. A null factory composer aborts with
     * false, leaving earlier composers queued. Any APPS parameter skips proxies entirely.
     * Otherwise, once any third-party type is requested, every enabled proxy contributes a
     * composer, not only the matching ones. Example: [CONTACTS, a third-party type] with two
     * enabled proxies gives three composers.
     */
    private boolean createComposers(List<BackupParameter> parameters) {
        boolean isAppsData = false;
        boolean isThirdPartyData = false;
        for (BackupParameter parameter : parameters) {
            if (parameter.getDataType() == DataType.APPS) {
                isAppsData = true;
            }
            if (parameter.getDataType().ordinal() >= DataType.THIRD_PARTY.ordinal()) {
                isThirdPartyData = true;
            }
            if (parameter.getDataType().ordinal() < DataType.THIRD_PARTY.ordinal()) {
                Composer composer = ComposerFactory.createBackupComposerByParameter(parameter, context);
                if (composer == null) {
                    return false;
                }
                addComposer(composer);
            }
        }
        if (isAppsData) {
            return true;
        }
        Iterator<Map.Entry<String, BackupProxy>> itor = ThirdPartyBackupController
                .getInstance().getProxies().entrySet().iterator();
        while (itor.hasNext()) {
            BackupProxy proxy = itor.next().getValue();
            if (proxy.isRemainPathEnabled()) {
                if (isThirdPartyData) {
                    addComposer(proxy.createBackupComposer(path));
                }
            }
        }
        return true;
    }

    private void scanMedia(String path) {
        ArrayList<String> files = new ArrayList<String>();
        collectFiles(path, files);

        MediaScaner2.getInstance().scanFiles(files);
    }

    /**
     * An empty path skips directory creation, and a false mkdirs result aborts setup before any
     * composer exists.
     */
    private boolean setupComposer(List<BackupParameter> parameters) {
        LogUtil.d("BackupEngine", "setupComposer begin...");
        if (!"".equals(path)) {
            File file = new File(path);
            boolean result = RootFileWrapper.createRootFile(context, file).mkdirs();
            if (!result) {
                LogUtil.e("BackupEngine", "setupComposer failed");
                return false;
            }
        }
        FileHelper fileHelper = new FileHelper();
        fileHelper.scanMediaFile(path, context);
        boolean result = createComposers(parameters);
        LogUtil.d("BackupEngine", "setupComposer finish");
        return result;
    }

    /**
     * The first loop sets the output path on every composer before any of them runs. The second
     * loop checks cancel at the top of each composer, runs it, and branches on the
     * prepareOutputDir code. Example: CONTACTS returns 8193 and SMS returns another code, so SMS
     * data is cleared, the directory is kept and backup.xml is rewritten.
     */
    private void runBackup() throws CancelException {
        LogUtil.d("BackupEngine", "BackupThread begin...");
        LogUtil.d("BackupEngine", "path=" + path);
        boolean deleteDir = true;
        boolean hasSuccess = false;
        int result;
        for (Composer composer : composers) {
            composer.setOutPathAndCreate(path);
        }
        for (Composer composer : composers) {
            LogUtil.d("BackupEngine", "Backup->composer:" + composer.getLogTag() + " start...");
            if (composer.isCancelled()) {
                LogUtil.d("BackupEngine", "Backup->composer:" + composer.getLogTag() + " canceled");
                throw new CancelException("backup canceld.");
            }
            if (!composer.isFinished()) {
                composer.isRemote();
                composer.markFinished();
            }
            // APPS composers update counts and write backup.xml before they run.
            if (DataType.APPS.equals(composer.getDataType())) {
                VersionInfo3G.getInstance2().updateCount(composer);
                VersionInfo3G.getInstance2().writeBackupXml(path);
            }
            composer.reportFinished();
            LogUtil.d("BackupEngine", "Backup->composer:" + composer.getLogTag() + " init finish");
            result = composer.prepareOutputDir();
            LogUtil.d("BackupEngine", "Backup->composer:" + composer.getLogTag() + " result=" + result);
            composer.reportProgress(result);
            LogUtil.d("BackupEngine", "Backup->composer:" + composer.getLogTag() + " finish");
            // A gallery result of 8193 keeps the directory but does not count as a success for
            // rewriting backup.xml.
            if (result == 8193) {
                if (DataType.GALLERY.equals(composer.getDataType())) {
                    deleteDir = false;
                } else {
                    VersionInfo3G.getInstance2().updateCount(composer);
                    deleteDir = false;
                    hasSuccess = true;
                }
            } else if (result == 8195) {
                LogUtil.d("BackupEngine", "Backup->composer:" + composer.getLogTag() + " is canceled");
                throw new CancelException("backup canceled.");
            } else if (8198 == result) {
                LogUtil.d("BackupEngine", "Backup->composer:" + composer.getLogTag() + " task exists");
            } else {
                LogUtil.d("BackupEngine", "Backup->composer:" + composer.getLogTag() + " result=" + result + ", clear tmp data");
                composer.clearData();
            }
        }
        // Deleted only when no composer returned 8193, for example when every result was 8198 or
        // an unlisted code.
        if (deleteDir && !keepData) {
            clearData();
        }

        // The old backup.xml is removed first, so the rewrite reflects counts updated during the
        // loop.
        if (hasSuccess) {
            File file = new File(path + "/backup.xml");
            RootFileWrapper.createRootFile(context, file).delete();
            VersionInfo3G.getInstance2().writeBackupXml(path);
        }
    }

    /**
     * With an empty composer list nothing changes, including the canceled flag.
     */
    public void cancel() {
        if (composers != null && composers.size() > 0) {
            for (Composer composer : composers) {
                composer.setCancelled(true);
            }
            canceled = true;
        }
    }

    /**
     * Sums getErrorCount over all queued composers; backup sends this to notifyResult before any
     * composer runs.
     */
    protected int getTotalCount() {
        int totalCount = 0;
        for (Composer composer : composers) {
            totalCount += composer.getErrorCount();
        }
        return totalCount;
    }

    /**
     * State is reset first, so one engine can be reused across runs.
     */
    public boolean backup(List<BackupParameter> parameters) {
        keepData = false;
        canceled = false;
        composers.clear();
        try {
            if (!setupComposer(parameters)) {
                LogUtil.e("BackupEngine", "setupComposer failed.");
                // Routed to the generic catch, which calls notifyEnd and returns false.
                throw new IOException("setupComposer failed.");
            }

            if (progressReporter != null) {
                progressReporter.notifyResult(getTotalCount());
            }

            runBackup();

            doBackup();

            // Checked after doBackup so a cancel during the subclass step still fails the run.
            if (canceled) {
                throw new CancelException("backup canceld.");
            }

            if (progressReporter != null) {
                progressReporter.notifyEnd();
            }
            // Media scanning happens only on the success path.
            scanMedia(path);
        } catch (CancelException e) {
            LogUtil.e("BackupEngine", "backup CancelException");
            e.printStackTrace();
            onFailure();
            //添加数据置空事件对象
            EventBus.getDefault().post(new EvtNotifyDeleteDataList());
            return false;
        } catch (Exception e) {
            LogUtil.e("BackupEngine", "backup exception:" + e.getMessage());
            e.printStackTrace();
            onFailure();
            if (progressReporter != null) {
                progressReporter.notifyEnd();
            }
            return false;
        }
        return true;
    }

    protected abstract void doBackup() throws IOException;

    private void onFailure() {
    }
}
