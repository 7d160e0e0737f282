/*
 * Restores the launcher layout for the LAUNCHER data type from a Launcher subfolder. It uses
 * LauncherController to build the restore file and then tells the launcher about it.
 * prepareOutputDir runs the restore; on 8193 it advances progress, otherwise it deletes outPath.
 * When reportProgress later receives 8193, sendRestoreIntent first queries the launcher's content
 * provider. It falls back to a broadcast intent only when that query yields no cursor.
 */
package com.braranor.backup.composer.launcher;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.log.ASlog;

import java.io.File;

public class LauncherRestoreComposer extends Composer {

    private LauncherController launcherController;
    private String logTag6 = LauncherRestoreComposer.class.getSimpleName();
    /**
     * Kept as a field because sendRestoreIntent broadcasts with it.
     */
    private Context context2;

    public LauncherRestoreComposer(Context context, String outPath) {
        super(context);
        context2 = context;
        dataType = DataType.LAUNCHER;

        if (CommonFunctions.getBackupItemCount(this.dataType) != 0) {
            errorCount = 1;
        }

        setOutPath(outPath);
        ASlog.debugTagged(logTag6, "LauncherRestoreComposer:" + outPath);
        launcherController = new LauncherController(this);
    }

    private void deleteTempFile() {
        File bt = new File(outPath);
        if (bt.exists()) {
            CommonFunctions.deleteFileSafely(outPath);
        }
    }

    @Override
    public void reportProgress(int result) {
        ASlog.debugTagged(logTag6, "drl LauncherRestoreComposer result = " + result);
        if (result == 8193) {
            sendRestoreIntent();
        }
        super.reportProgress(result);
    }

    void sendRestoreIntent() {
        Cursor mCursor = LauncherInstance.getInstance().queryRestoreResource();
        // A null cursor sends the broadcast intent instead, if one can be built; a non-null cursor
        // is closed unread.
        if (mCursor == null) {
            ASlog.debugTagged(logTag6, "drl sendLauncherFiveContentResolver is null");
            Intent sendIntent = LauncherInstance.getInstance().generateNotifyIntent();
            if (sendIntent != null) {
                context2.sendBroadcast(sendIntent);
            }
            return;
        } else {
            ASlog.debugTagged(logTag6, "drl sendLauncherFiveContentResolver is success");
            mCursor.close();
        }
    }

    @Override
    public int prepareOutputDir() {
        int result = launcherController.restore();
        ASlog.debugTagged(logTag6, "compose doRestore:" + result);
        if (8193 == result) {
            incrementProgress();
        } else {
            // Removes outPath when it exists and the restore did not return 8193.
            deleteTempFile();
        }
        return result;
    }

    @Override
    public void setOutPath(String outPath) {
        // Always appends the subfolder, so "/sd/b" becomes "/sd/b/Launcher/" and the controller
        // reads "/sd/b/Launcher/default_workspace10.xml".
        this.outPath = outPath + "/" + getSubFolder() + "/";
    }

    @Override
    public String getSubFolder() {
        return "Launcher";
    }

    @Override
    public boolean isRemote() {
        // Forces errorCount to 1 on every call, whatever the constructor's item-count check set.
        errorCount = 1;
        return true;
    }
}
