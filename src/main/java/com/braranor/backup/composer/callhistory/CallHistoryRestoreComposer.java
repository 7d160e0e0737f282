/*
 * Restores the call log from a backup that is either a folder or a zip file. setOutPath picks the
 * mode: an existing file ending in ".zip" is kept as outPath and sets zipMode, and any other path
 * gets "CallHistory/" appended. prepareOutputDir either hands the folder to the DBBackup built in
 * the constructor, or first extracts the database entry from the zip into the zip's own folder,
 * restores from there and deletes the extracted copy.
 */
package com.braranor.backup.composer.callhistory;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.db.CalllogDataDBBackup;
import com.braranor.backup.format.db.DBBackup;
import com.braranor.log.ASlog;

import java.io.File;

public class CallHistoryRestoreComposer extends Composer {
    private DBBackup backup;
    private static String logTag2 = "CallHistoryRestoreComposer";
    boolean zipMode = false;

    public CallHistoryRestoreComposer(Context previous, String filePath) {
        super(previous);
        setBackupPath(filePath);
        this.dataType = DataType.CALLHISTORY;
        this.logTag = "CallHistory";
        // It need DBBackup to restore DB.
        backup = new CalllogDataDBBackup(this, null);
    }

    @Override
    public void setOutPath(String path) {
        File f = new File(path);
        if (f.exists() && f.isFile()) {
            if (path.endsWith(".zip")) {
                super.outPath = path;
                zipMode = true;
                return;
            }
        }
        super.outPath = path + getSubFolder() + "/";
    }

    @Override
    public int prepareOutputDir() {
        ASlog.debugTagged(logTag2, "CallHistoryRestoreComposer begin");
        if (zipMode) {
            // The entry is written beside the zip under the DBBackup's database file name, and
            // outPath is switched to that folder; for example "/sdcard/b/x.zip" gives outPath
            // "/sdcard/b/".
            String pathcaller = new File(outPath).getParent() + File.separator;
            final String dbFilePath = pathcaller + backup.getDbFileName();
            if (CommonFunctions.extractZipEntry(outPath, "callHistory/" + "CallHistory.db", dbFilePath)) {
                outPath = pathcaller;
            } else {
                // A failed extraction returns 8194 and restore is never called.
                return 8194;
            }

            int res = backup.restore(false);
            // The extracted file is deleted whatever restore returned, and the result of the
            // delete is only logged.
            boolean bDel = new File(dbFilePath).delete();
            ASlog.infoMsg("bDel:" + bDel);
            return res;
        } else {
            return backup.restore(false);
        }
    }

    @Override
    public String getSubFolder() {
        return "CallHistory";
    }

    @Override
    public boolean isRemote() {
        // errorCount here takes the item count that CommonFunctions reports for the call history
        // type.
        errorCount = CommonFunctions.getBackupItemCount(this.dataType);
        return true;
    }

}
