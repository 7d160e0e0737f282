/*
 * Backs up the device call log through a CalllogDataDBBackup. isRemote must run before
 * prepareOutputDir: it builds the DBBackup once, stores its record count in errorCount and its
 * default id in startTime, and sets paused so later calls reuse that state. prepareOutputDir then
 * writes the backup or skips it, and removes the output whenever the result is not 8193.
 */
package com.braranor.backup.composer.callhistory;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.BackupComposer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.db.CalllogDataDBBackup;
import com.braranor.backup.format.db.DBBackup;
import com.braranor.backup.ui.engine.BackupParameter;

import java.io.File;
import java.util.List;

public class CallHistoryBackupComposer extends BackupComposer {
    private DBBackup backup = null;
    private List<String> phoneNumbers = null;

    public CallHistoryBackupComposer(Context previous, String filePath) {
        super(previous);
        setBackupPath(filePath);
        this.dataType = DataType.CALLHISTORY;
        this.logTag = "CallHistory";
    }

    public CallHistoryBackupComposer(Context previous, BackupParameter param) {
        super(previous);
        if (param.getValue() != null) {
            phoneNumbers = ((BackupParameter.PhoneNumberParameter) param.getValue())
                    .getNumbers();
        }

        this.dataType = DataType.CALLHISTORY;
        this.logTag = "CallHistory";
        // Unlike the path constructor, this one calls isRemote itself, so the DBBackup and counts
        // exist as soon as it returns.
        isRemote();
    }

    @Override
    public String getSubFolder() {
        return "CallHistory";
    }

    @Override
    public int prepareOutputDir() {
        int result = super.prepareOutputDir();
        // Any nonzero result from the base preparation is returned before backup is touched.
        if (result != 0) {
            return result;
        }

        // errorCount holds the record count from isRemote, so zero records give 8197 without
        // calling backup.backup().
        if (errorCount == 0) {
            result = 8197;
        } else {
            result = backup.backup();
        }
        // Remove the partial output when the backup did not succeed.
        if (result != 8193) {
            File fDbPath = new File(outPath);
            if (fDbPath.exists()) {
                CommonFunctions.deleteFileSafely(outPath);
            }
        }
        return result;
    }

    @Override
    public boolean isRemote() {
        // paused acts as a once-only guard: later calls return true without rebuilding the
        // DBBackup or recounting.
        if (paused) {
            return true;
        }

        backup = new CalllogDataDBBackup(this, null);
        errorCount = backup.getRecordCount();
        startTime = backup.getDefaultId();
        paused = true;

        return true;
    }

    @Override
    public int getErrorCount() {
        return this.errorCount;
    }
}
