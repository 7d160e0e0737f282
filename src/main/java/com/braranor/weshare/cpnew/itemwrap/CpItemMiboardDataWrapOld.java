/*
 * Uses an archive-based route for the same app's data. Backup has AppsAction archive the app's
 * data directory through the composer, then registers the resulting .tar.bak file, tagged with the
 * installed version name, plus any extra sd-card paths from BackupSdcardPath. Restore renames a
 * change_back archive from either of two receive folders to a fixed tar name, extracts it with
 * root into a temp folder, and moves the extracted data directory into the app's external backup
 * folder under the version recorded in the item. It then removes the temp folder, reuses
 * CpItemMiboardDataWrap's static helpers to open permissions and copy the result, and sends the
 * same restore broadcast.
 */
package com.braranor.weshare.cpnew.itemwrap;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.braranor.backup.application.AppsAction;
import com.braranor.backup.application.BackupAppInfo;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.ui.BackupProxy;
import com.braranor.backup.utils.BackupSdcardPath;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.IRoot;
import com.braranor.rootmgr.RootWraper;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.SubFile;

import java.io.File;
import java.util.List;

public class CpItemMiboardDataWrapOld extends CpItemWrap
{
    private ProgCb progressCb;
    private Composer composer;
    private BackupAppInfo appInfo;
    private BackupSdcardPath sdcardPath;

    /**
     * Wraps arg in single quotes and rewrites each embedded quote as '\'' so the shell sees one
     * literal word; for example, a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Creates the app folder, then its backup subfolder. Exit codes are ignored, so folders that
     * already exist do not stop restore.
     */
    private void createMiboardDirs(IRoot root) {
        root.execute("mkdir /storage/emulated/0/Android/data/com.talletia.mifavor.miboard/");
        root.execute("mkdir /storage/emulated/0/Android/data/com.talletia.mifavor.miboard/" + "/backup/");
    }

    @Override
    public boolean backup(ProgCb pcb, BackupProxy backupProxy) {
        progressCb = pcb;
        // This result decides the return value. The method returns true only when it is 8193 and
        // no exception occurred, and a caught exception overwrites it with 8194.
        int result = composer.prepareOutputDir();
        item.getAppInfo();
        if (progressCb != null) {
            progressCb.onProgress(0L, 1L);
        }
        boolean ok = true;

        try {
            List<String> fileKeys;
            ASlog.debugTagged("CpItemAppWrap", "umeshare apk pkg =" + "com.talletia.mifavor.miboard");
            fileKeys = sdcardPath.getSectionKeys("com.talletia.mifavor.miboard");
            // Extra sd-card paths are added only when the package is flagged as not needing an sd
            // check and the key list is non-null.
            boolean noCheckSd = !sdcardPath.isCheckSd("com.talletia.mifavor.miboard");
            appInfo = new BackupAppInfo();
            appInfo.setDataDir("/data/user/0/com.talletia.mifavor.miboard"); //app path
            appInfo.setPackageName("com.talletia.mifavor.miboard");

            ASlog.debugTagged("CpItemAppWrap", "umeshare applicationsBackupWithoutApk pkg =" + "com.talletia.mifavor.miboard");
            AppsAction.getInstance().backupAppDataOnly(appInfo, composer);
            String baseDirZip = composer.getOutPath();
            // The archive path is the composer's output path with the file name appended directly,
            // with no separator added.
            SubFile subFile = new SubFile(baseDirZip + "com.talletia.mifavor.miboard.tar.bak", true, false);
            // A failed version lookup only leaves the cache path unset; the archive sub-file is
            // still added.
            try{
                PackageInfo p = composer.getContext().getPackageManager().
                        getPackageInfo("com.talletia.mifavor.miboard", 0);
                String versionName= p.versionName;
                subFile.setCachePath(versionName);
            }catch (Exception e){
                e.printStackTrace();
            }
            item.addSubFile(subFile);

            if (noCheckSd && fileKeys != null) {
                for (String filePath : fileKeys) {
                    // These entries use the opposite flag pair to the archive entry above.
                    subFile = new SubFile(filePath, false, true);
                    item.addSubFile(subFile);
                }
            }
        } catch (Exception e) {
            ASlog.errorTagged("CpItemAppWrap", "umeshare backup pro exception");
            result = 8194;
            ok = false;
        }

        // Progress is marked complete even when the backup failed.
        if (progressCb != null) {
            progressCb.onProgress(1, 1);
        }
        composer.reportProgress(result);
        return (result == 8193) ? ok : false;
    }

    @Override
    public boolean restore(ProgCb pcb, BackupProxy backupProxy) {

        progressCb = pcb;
        try {
            if (progressCb != null) {
                progressCb.onProgress(0L, 1L);
            }

            // The temp folder both receives the renamed archive and serves as the extraction
            // target below.
            File weShareMiboard = new File("/storage/emulated/0/WeShare/miboard/tmp");
            if (!weShareMiboard.exists()) {
                weShareMiboard.mkdirs();
            }
            IRoot iRoot = RootWraper.getRoot(ApplicationHelper.getAppContext());

            // 还原前先把从keep改回去的文件名所改回去，改回前面名字
            File changeBackFile = new File("/storage/emulated/0/WeShare/miboard/tmp/"
                    + "change_back/" + "com.talletia.mifavor.miboard" + ".tar.bak");
            // The two receive locations are checked in order, and each file found is renamed to
            // the fixed tar name that the extraction reads.
            if (changeBackFile.exists()) {
                File copyFile = new File("/storage/emulated/0/WeShare/miboard/tmp/" + "miboard.tar");
                changeBackFile.renameTo(copyFile);
            }
            changeBackFile = new File("/storage/emulated/0/WeShare/recvNew/"
                    + "change_back/" + "com.talletia.mifavor.miboard" + ".tar.bak");
            if (changeBackFile.exists()) {
                File copyFile = new File("/storage/emulated/0/WeShare/miboard/tmp/" + "miboard.tar");
                changeBackFile.renameTo(copyFile);
            }

            // The move below expects the extracted tree to contain the app's data path beneath
            // this temp folder.
            int result = iRoot.execute("tar -xf " + "/storage/emulated/0/WeShare/miboard/tmp/"
                    + "miboard.tar" + " -C " + weShareMiboard.getAbsolutePath());
            if (result != 0) {
                return false;
            }
            createMiboardDirs(iRoot);

            // The version name comes from the item's app info, not from the package installed on
            // this device.
            String targetDir = "/storage/emulated/0/Android/data/com.talletia.mifavor.miboard/" + "/backup/"
                    + item.getAppInfo().getVersionName();
            // Only the target is quoted; the source path is built from fixed parts and the temp
            // folder.
            result = iRoot.execute("mv " + " " + weShareMiboard.getAbsolutePath() + "/data/user/0/com.talletia.mifavor.miboard/"
                    + " " + shellQuote(targetDir));
            if (result != 0) {
                return false;
            }

            if (progressCb != null) {
                progressCb.onProgress(1, 1);
            }

            // Cleanup runs after progress is complete, and its exit code is ignored.
            iRoot.execute("rm -rf " + shellQuote(weShareMiboard.getAbsolutePath()));

            result = CpItemMiboardDataWrap.grantBackupAccess();
            if (result != 0) {
                return false;
            }
            CpItemMiboardDataWrap.copyToWeshare(targetDir);
            Intent intent = new Intent("intent.restore.miboard.data");
            composer.getContext().sendBroadcast(intent);
            ASlog.debugMsg("dev miboard sendBroadcast : " + intent.toUri(0));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Takes the item to back up or restore and the composer whose output path and context it uses.
     */
    protected CpItemMiboardDataWrapOld(CpItem item, Composer composer) {
        super(item);
        this.composer = composer;
        sdcardPath = BackupSdcardPath.getInstance(composer.getContext());
    }
}
