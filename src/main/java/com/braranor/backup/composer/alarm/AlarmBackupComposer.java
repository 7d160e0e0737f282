/*
 * Backs up alarm data into the destination folder. isRemote creates the AlarmDBBackup only once,
 * because the paused flag guards it; it stores the record count in errorCount and the default id
 * in startTime. prepareOutputDir therefore has to run after isRemote. It prepares the folder
 * through the base class and runs the database backup. If that returns 8193, it writes
 * alarm_settings2.json; for any other result it deletes whatever is at outPath and returns that
 * code.
 */
package com.braranor.backup.composer.alarm;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.BackupComposer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.db.AlarmDBBackup;
import com.braranor.backup.format.db.AlarmSettingsBackup;
import com.braranor.backup.format.db.DBBackup;
import com.braranor.rootmgr.file.RootFileWrapper;

import java.io.File;

public class AlarmBackupComposer extends BackupComposer {
    private DBBackup dbBackup = null;

    public AlarmBackupComposer(Context context, String dest) {
        super(context);
        setBackupPath(dest);
        dataType = DataType.ALARM;
        logTag = "Alarm";
    }

    @Override
    public int prepareOutputDir() {
        int result = super.prepareOutputDir();
        if (result != 0) {
            return result;
        }
        // errorCount here holds the record count set by isRemote, so zero records skips
        // dbBackup.backup entirely.
        if (errorCount == 0) {
            // nothing to back up
            result = 8197;
        } else {
            result = dbBackup.backup();
        }
        // Only 8193 keeps the output, so the empty case (8197) also deletes outPath before
        // returning.
        if (result != 8193) {
            File backupFile = new File(outPath);
            if (backupFile.exists()) {
                CommonFunctions.deleteFileSafely(outPath);
            }
            return result;
        }
        // With isPathTwoWritable, writeFileViaTmp gives the callback a directory and file name to
        // write to. The callback reports success only if the file exists there afterwards.
        if (CommonFunctions.isPathTwoWritable()) {
            RootFileWrapper.writeFileViaTmp(outPath, "alarm_settings2.json", new RootFileWrapper.OnWriteCb() {
                @Override
                public boolean onWrite(String dir, String file) {
                    new AlarmSettingsBackup(context).backupSettings(dir, file);
                    File temp = new File(dir, file);
                    if (temp.exists()) {
                        return true;
                    }
                    return false;
                }
            });
        } else {
            new AlarmSettingsBackup(context).backupSettings(outPath, "alarm_settings2.json");
        }
        return result;

    }

    @Override
    public boolean isRemote() {
        // Later calls return at once and keep the loaded dbBackup, count and id.
        if (paused) {
            return true;
        }
        dbBackup = new AlarmDBBackup(this);
        errorCount = dbBackup.getRecordCount();
        startTime = dbBackup.getDefaultId();
        paused = true;
        return true;
    }

    @Override
    public int getErrorCount() {
        return errorCount;
    }

    @Override
    public String getSubFolder() {
        return "Alarm";
    }
}
