/*
 * Drives launcher layout backup and restore for a Composer, delegating the layout work to the
 * LauncherOpLayout singleton and the restore target to the LauncherInstance singleton. backup
 * checks for cancellation, writes the current layout as an XML file into the composer's output
 * path, then resets the layout singleton. restore chooses a legacy or a current path and passes
 * the backed-up XML plus a freshly prepared restore file to the matching combine call. It resets
 * temporary layout data afterwards whatever the result. Cancellation is checked only before a
 * backup, which then returns 8195.
 */
package com.braranor.backup.composer.launcher;

import android.content.Context;
import android.content.Intent;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.utils.LauncherOpLayout;
import com.braranor.log.ASlog;

public class LauncherController {

    private static String logTag = "LauncherController";
    private Composer composer = null;
    private Context context = null;
    private long startTime = 0;

    public LauncherController(Composer composer) {
        this.composer = composer;
        this.context = composer.getContext();
    }

    private int backupCommonLauncher() {
        ASlog.debugTagged(logTag, "backupCommonLauncher begin!");
        // A cancelled composer returns 8195 without touching the layout singleton.
        if (composer.isCancelled()) {
            return 8195;
        }
        return LauncherOpLayout.getInstance().generateLayoutToFile(context,
                composer.getOutPath(), getBackupFileName(".xml"));
    }

    /**
     * Strips dots from the fixed version string, so ".xml" gives "default_workspace10.xml"; backup
     * and restore both build the name here, so they match.
     */
    private String getBackupFileName(String fileHead) {
        ASlog.debugTagged(logTag, "getBackupFileName == default_workspace"
                + "1.0".replace(".", "") + fileHead);
        return "default_workspace"
                + "1.0".replace(".", "") + fileHead;
    }

    private void releaseTmpData() {
        ASlog.debugTagged(logTag, "releaseTmpData");
        LauncherOpLayout.getInstance().reset();
    }

    /**
     * Proceeds only if the current layout exports with 8193; the backup at backupPath is then
     * combined with it into the file from prepareRestoreFile. A failed export returns 8194.
     */
    private int restoreLauncher(String backupPath) {
        ASlog.debugTagged(logTag, "drl RestoreLauncher exPath == " + backupPath);
        if (8193 == LauncherOpLayout.getInstance()
                .generateLayoutToJson(context)) {
            // When the layout singleton has set this flag, a one-off broadcast is sent and the
            // flag cleared so the next restore does not repeat it.
            if (LauncherOpLayout.getInstance().hasWeixinDouble) {
                ASlog.debugTagged(logTag,
                        "drl sendbroadcast weixin2");
                Intent sendIntent = new Intent(
                        "broadcast.weshare.restore.end");
                context.sendBroadcast(sendIntent);
                LauncherOpLayout.getInstance().hasWeixinDouble = false;
            }
            return LauncherOpLayout.getInstance()
                    .mixBackupWithCurrentLayout(backupPath,
                            LauncherInstance.getInstance().prepareRestoreFile(
                                    composer.getOutPath()));
        } else {
            ASlog.debugTagged(logTag, "drl RestoreLauncher task fail");
        }
        return 8194;
    }

    /**
     * Same flow as restoreLauncher, but loads the installed packages instead of exporting the
     * current layout before combining.
     */
    private int restoreLauncherFromBoot(String backupPath) {
        ASlog.debugTagged(logTag, "drl restoreLauncherFromBoot exPath == " + backupPath);
        if (8193 == LauncherOpLayout.getInstance()
                .loadInstalledPackages(context)) {
            if (LauncherOpLayout.getInstance().hasWeixinDouble) {
                ASlog.debugTagged(logTag,
                        "drl sendbroadcast weixin2");
                Intent sendIntent = new Intent(
                        "broadcast.weshare.restore.end");
                context.sendBroadcast(sendIntent);
                LauncherOpLayout.getInstance().hasWeixinDouble = false;
            }
            return LauncherOpLayout.getInstance().mixBackupWithInstalledApps(
                    backupPath,
                    LauncherInstance.getInstance().prepareRestoreFile(
                            composer.getOutPath()));
        } else {
            ASlog.debugTagged(logTag, "drl RestoreLauncher task fail");
        }
        return 8194;
    }

    public int restore() {
        int rc;
        // Either branch reads the same XML name that backup wrote into the output path.
        if (LauncherOpLayout.getInstance().needsLegacyHandling()) {
            rc = restoreLauncherFromBoot(composer.getOutPath() + getBackupFileName(".xml"));
        } else {
            rc = restoreLauncher(composer.getOutPath() + getBackupFileName(".xml"));
        }
        // Reset runs after both branches, success or failure, so no layout data carries into the
        // next operation.
        releaseTmpData();
        return rc;
    }

    public int backup() {
        if (composer.isCancelled()) {
            return 8195;
        }
        ASlog.verboseTagged(logTag,
                "Backup process processMifavorLauncherBackup");
        int result = backupCommonLauncher();
        // Reset happens before the result check, so the singleton is cleared even when writing
        // failed.
        LauncherOpLayout.getInstance().reset();
        // Any code other than 8193 is passed back unchanged.
        if (8193 != result) {
            ASlog.debugTagged(logTag,
                    "process MifavorLauncherBackup !OKB_TASK_SUCCESS");
            return result;
        }
        return 8193;
    }

}
