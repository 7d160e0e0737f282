/*
 * Restores bookmarks from a backup folder through the DBBackup built in the constructor, and
 * database.restore(false) does all the work. setOutPath always appends the subfolder and has no
 * zip mode, so the path given must be the parent backup folder.
 */
package com.braranor.backup.composer.browser;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.db.DBBackup;
import com.braranor.backup.format.db.ZTEBrowserBookmarkDBBackup;
import com.braranor.log.ASlog;

public class ZTEBrowserRestoreComposer extends Composer {
    private final static String TAG = "ZTEBrowserRestoreComposer";
    private DBBackup database;

    /**
     * setOutPath runs before dataType and database are assigned; it only reads getSubFolder, which
     * returns a constant, so nothing it uses is still unset.
     */
    public ZTEBrowserRestoreComposer(Context context, String path) {
        super(context);
        this.setOutPath(path);
        this.dataType = DataType.ZTEBROWSER;
        database = new ZTEBrowserBookmarkDBBackup(this);
    }

    /**
     * errorCount comes from CommonFunctions.getBackupItemCount here and is refreshed each time
     * isRemote is called.
     */
    public ZTEBrowserRestoreComposer(Context context) {
        super(context);
        this.dataType = DataType.ZTEBROWSER;
        errorCount = CommonFunctions.getBackupItemCount(dataType);
        database = new ZTEBrowserBookmarkDBBackup(this);
    }

    @Override
    public String getSubFolder() {
        return "ZTEBrowser";
    }

    @Override
    public boolean isRemote() {
        errorCount = CommonFunctions.getBackupItemCount(dataType);
        return true;
    }

    @Override
    public void setOutPath(String outPath) {
        super.outPath = outPath + "/" + getSubFolder() + "/";
    }

    @Override
    public int prepareOutputDir() {
        ASlog.debugTagged(TAG, "ZTEBrowserRestoreComposer begin");
        return database.restore(false);
    }

}
