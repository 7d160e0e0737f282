/*
 * Backs up the launcher layout by handing the work to a LauncherController built around this
 * composer, which writes the layout file into outPath. prepareOutputDir advances progress on 8193
 * and otherwise deletes outPath. An exception leaves the preset 8194 as the result. isRemote
 * reports false but also forces errorCount to 1.
 */
package com.braranor.backup.composer.launcher;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.log.ASlog;

import java.io.File;

/**
 * Launcher备份流程控制器，封装LauncherController接口。
 */
public class LauncherBackupComposer extends Composer {

    private LauncherController launcherController;

    public LauncherBackupComposer(Context context, String outpath) {
        super(context);
        dataType = DataType.LAUNCHER;
        setBackupPath(outpath);
        ASlog.debugTagged("LauncherBackupComposer","LauncherBackupComposer");

        launcherController = new LauncherController(this);
    }

    private void deleteTempFile() {
        File bt = new File(outPath);
        if (bt.exists()) {
            CommonFunctions.deleteFileSafely(outPath);
        }
    }

    @Override
    public int prepareOutputDir() {
        // Preset so that an exception thrown by backup() still yields 8194.
        int result = 8194;
        try {
            result = launcherController.backup();
            ASlog.debugTagged("LauncherBackupComposer",
                    "compose processMifavorLauncherBackup:" + result);
            if (8193 == result) {
                incrementProgress();
            } else {
                // Removes outPath when it exists, so a failed or cancelled (8195) backup leaves
                // nothing behind.
                deleteTempFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getSubFolder() {
        return "Launcher";
    }

    @Override
    public boolean isRemote() {
        errorCount = 1;
        return false;
    }
}
