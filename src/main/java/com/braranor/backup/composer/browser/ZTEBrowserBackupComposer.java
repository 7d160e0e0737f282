/*
 * Backs up bookmarks through the DBBackup implementation built in the constructor, which also
 * supplies errorCount from its record count and startTime from its default id. prepareOutputDir
 * returns 8197 when that count is 0. Otherwise it runs database.backup and removes outPath
 * whenever the result is not 8193.
 */
package com.braranor.backup.composer.browser;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.db.DBBackup;
import com.braranor.backup.format.db.ZTEBrowserBookmarkDBBackup;
import com.braranor.log.ASlog;

import java.io.File;

public class ZTEBrowserBackupComposer extends Composer {
    private final static String TAG = "ZTEBrowserBackupComposer";

    private DBBackup database = null;

    public ZTEBrowserBackupComposer(Context context, String backupPath) {
        super(context);
        setBackupPath(backupPath);
        this.dataType = DataType.ZTEBROWSER;
        database = new ZTEBrowserBookmarkDBBackup(this);
        // The count is read once, so the zero check in prepareOutputDir reflects the database when
        // the composer was built, not when the backup runs.
        errorCount = database.getRecordCount();
        this.startTime = database.getDefaultId();
    }

    @Override
    public String getSubFolder() {
        return "ZTEBrowser";
    }

    @Override
    public int getErrorCount() {
        return errorCount;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public int prepareOutputDir() {
        ASlog.debugTagged(TAG, "backup zte browser compose begin");
        int backupState;
        if (errorCount == 0){
            return 8197;
        }
        backupState = database.backup();
        // On a failed backup, outPath is removed if it exists.
        if (backupState != 8193) {
            File file = new File(outPath);
            if (file.exists()) {
                CommonFunctions.deleteFileSafely(outPath);
            }
        }
        return backupState;
    }

}
