/*
 * Backs up and restores one app's private data through root shell commands. The constructor
 * derives three paths under the output path and creates the backup directory. Backup copies the
 * app's shared_prefs, databases and miboard_files directories into a subfolder named after the
 * installed version, then registers the app folder as a sub-file whose cache path is that version
 * name. Restore deletes the app's external backup folder, drops a timestamp marker into the local
 * backup directory, moves that directory into the app's external data folder, opens its
 * permissions, copies it to the shared temp directory when that directory exists and sends a
 * restore broadcast. The composer only receives a progress result.
 */
package com.braranor.weshare.cpnew.itemwrap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.miboard.MiboardBackupComposer;
import com.braranor.backup.ui.BackupProxy;
import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.IRoot;
import com.braranor.rootmgr.RootWraper;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.SubFile;

import java.io.File;
import java.text.SimpleDateFormat;

public class CpItemMiboardDataWrap extends CpItemWrap {
    private final String logTag = "CpItemAppWrap";
    private boolean enabled = true;
    private Context context;
    private ProgCb progressCb;
    private Composer composer;

    /**
     * All three paths are set once in the constructor. backupDir is miboardDir plus a
     * slash-prefixed segment, so it contains a double slash, which the file system treats as one
     * separator.
     */
    String miboardDir;
    String backupDir;
    String zipPath;

    public CpItemMiboardDataWrap(Context context, final CpItem item, final String outPath) {
        super(item);
        this.context = context;
        // 要备份的app的内部文件夹
        miboardDir = outPath + "/com.talletia.mifavor.miboard/";
        // 备份数据所在目录
        backupDir = miboardDir + "/backup/";
        // 压缩后的zip文件
        zipPath = outPath + "/com.talletia.mifavor.miboard.zip";
        // Creates backupDir up front, since backup creates version subfolders under it and restore
        // writes its marker file into it.
        CommonFunctions.ensureDirectory(backupDir);
        composer = new MiboardBackupComposer(context, outPath);
    }

    /**
     * Returns 0 without doing anything unless the board platform reported by WifiMangerUtil equals
     * one fixed value. Otherwise it returns the exit code of a root chmod that recursively opens
     * the app's external backup folder, and callers treat any nonzero code as failure.
     */
    public static int grantBackupAccess() {
        if (!TextUtils.equals(WifiMangerUtil.getBoardPlatform(), "lahaina")) {
            return 0;
        }
        return RootWraper.getRoot(ApplicationHelper.getAppContext()).execute(
                "chmod 777 -R" +
                        " /storage/emulated/0/Android/data/com.talletia.mifavor.miboard/" + "/backup");
    }


    /**
     * Runs before the move in restore so the old external backup folder is gone first. Failures
     * are only logged, so restore carries on regardless.
     */
    private void deleteBackupFolder() {
        try {
            RootWraper.getRoot(ApplicationHelper.getAppContext()).execute(
                    "rm -rf" +
                            " /storage/emulated/0/Android/data/com.talletia.mifavor.miboard/" + "/backup/");
        } catch (Exception e) {
            ASlog.errorWithThrowable(logTag, "deleteBackupFolder error", e);
        }
    }

    public static boolean hasWeshareTempDir() {
        return new File("/storage/emulated/0/WeShare/mt1107/").exists();
    }
    /**
     * Does nothing when the shared temp directory is missing. Copy errors are printed and
     * swallowed, so callers never see a failure from this method.
     */
    public static void copyToWeshare(String path) {
        try {
            if (!hasWeshareTempDir()) {
                return;
            }
            RootWraper.getRoot(ApplicationHelper.getAppContext()).copyPath(path, "/storage/emulated/0/WeShare/mt1107/");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean backup(ProgCb pcb, BackupProxy backupProxy) {
        progressCb = pcb;
        if (progressCb != null) {
            progressCb.onProgress(0L, 1L);
        }
        boolean ok;
        // Starts as the code reported on success and is replaced by 8194 only when an exception is
        // caught. The early returns below skip reportProgress entirely.
        int result = 8193;

        try {
            PackageInfo p = context.getPackageManager().
                    getPackageInfo("com.talletia.mifavor.miboard", 0);
            IRoot iRoot = RootWraper.getRoot(ApplicationHelper.getAppContext());
            // Backups are grouped by the installed versionName; for example, version 2.1 goes to
            // backupDir + "2.1/". getPackageInfo throws when the package is not installed, and
            // that lands in the catch.
            String currentBakupDir = backupDir + p.versionName + "/";
            if (!CommonFunctions.ensureDirectory(currentBakupDir)) {
                return false;
            }

            // 1. copy ObjDirs
            ASlog.debugMsg("devmb copy start..............");
            int shared_prefs = iRoot.copyPath("/data/user/0/com.talletia.mifavor.miboard//shared_prefs/", currentBakupDir);
            int databases = iRoot.copyPath("/data/user/0/com.talletia.mifavor.miboard//databases/", currentBakupDir);
            int miboard_files = iRoot.copyPath("/data/user/0/com.talletia.mifavor.miboard//miboard_files/", currentBakupDir);
            ASlog.debugMsg("devmb copy end..............");
            // Backup is abandoned only when all three copies return nonzero; if any single copy
            // succeeds, backup continues.
            if (shared_prefs != 0 && databases != 0 && miboard_files != 0) {
                return false;
            }

            // 2. make sub-files
            SubFile timestampFile = new SubFile(miboardDir, true, false);
            timestampFile.setCachePath(p.versionName);
            item.addSubFile(timestampFile);
            ok = true;

            if (progressCb != null) {
                progressCb.onProgress(1, 1);
            }
        } catch (Exception e) {
            ASlog.errorTagged(logTag, "umeshare backup pro exception");
            result = 8194;
            ok = false;
        }
        // Reached after either success or a caught exception, so the composer sees 8193 or 8194
        // here.
        composer.reportProgress(result);
        return ok;
    }

    @Override
    public boolean restore(ProgCb pcb, BackupProxy backupProxy) {
        ASlog.debugMsg("devmb start restore...........................");
        try {
            progressCb = pcb;
            if (progressCb != null) {
                progressCb.onProgress(0L, 1L);
            }

            File backup = new File(backupDir);
            deleteBackupFolder();
            // The marker name is st_ followed by fourteen digits of local time: year, month, day,
            // hour, minute and second. createNewFile returns false without error if the file
            // already exists.
            String flag = "st_" + new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(System.currentTimeMillis());
            String stFileName = backupDir + flag;
            new File(stFileName).createNewFile();
            // Moves the whole local backup directory into the app's external data folder, where
            // deleteBackupFolder has just removed the old copy. A nonzero exit aborts before
            // progress reaches complete.
            int result = RootWraper.getRoot(ApplicationHelper.getAppContext()).execute(
                    "mv " + " " + backupDir + " /storage/emulated/0/Android/data/com.talletia.mifavor.miboard/");
            if (result != 0) {
                return false;
            }
            // Must follow the move, because the chmod targets the folder the move has just placed.
            result = grantBackupAccess();
            if (result != 0) {
                return false;
            }
            if (progressCb != null) {
                progressCb.onProgress(1, 1);
            }

            // 备份到tep，如果existWeshare
            copyToWeshare("/storage/emulated/0/Android/data/com.talletia.mifavor.miboard/");
            Intent intent = new Intent("intent.restore.miboard.data");
            composer.getContext().sendBroadcast(intent);
            ASlog.debugMsg("dev miboard sendBroadcast : " + intent.toUri(0));
            ASlog.debugMsg("devmb end restore...........................");
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
