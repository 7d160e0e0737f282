/*
 * Writes MMS messages from the backup handler's cursors to the output path and reports progress
 * for each message written. isRemote saves SIM settings, refreshes ApplicationConfig and returns
 * true. prepareOutputDir then walks every cursor to its end with one or more writeMessage calls
 * per row. A -1 write result or a cancel ends the walk. finishBackup runs afterwards on every path
 * except the early zero-count return.
 */
package com.braranor.backup.composer.mmspdu;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.BackupComposer;
import com.braranor.backup.format.mmsPdu.MmsBackupHandler;
import com.braranor.backup.utils.ApplicationConfig;

import java.util.List;

/**
 * mms备份类
 *
 */
public class MmsPduBackupComposer extends BackupComposer {
    MmsBackupHandler backupHandler;

    private List<String> pduFilters;

    protected MmsPduBackupComposer() {
        super(null);
    }

    @Override
    public int prepareOutputDir() {
        // ret changes only when a write result other than 1 is counted. If every row returns 1 and
        // there are no filters, the method returns 8197 even though rows were read.
        int ret = 8197;

        if (errorCount == 0) {
            return 8197;
        }

        String outPath = getOutPath();

        backupHandler.prepareCursors();

        int readMail = -1;
        progress = 0;
        // Cursors with no rows are skipped. The others are read until isAfterLast, and the handler
        // is told the cursor by its index j.
        for (int j = 0; j < backupHandler.getCursorCount(); j++) {
            if (backupHandler.getCursor(j).getCount() == 0) {
                continue;
            }
            while (!backupHandler.getCursor(j).isAfterLast()) {
                if (pduFilters != null) {
                    // Every filter is written for the same row, but only the last filter's result
                    // reaches the checks below. With filters [a, b], where a returns 0 and b
                    // returns 1, the row advances as if it returned 1 and is not counted.
                    for (int i = 0, pfsz = pduFilters.size(); i < pfsz; i++) {
                        readMail = backupHandler.writeMessage(outPath, j, pduFilters.get(i));
                    }
                } else {
                    readMail = backupHandler.writeMessage(outPath, j, null);
                }

                // A result of 1 only moves the cursor. Any other result is reported and counted
                // first, and -1 then stops the backup with 8194.
                if (readMail == 1) {
                    backupHandler.getCursor(j).moveToNext();
                } else {
                    progressReporter.notifySuccess(this);
                    progress++;
                    if (readMail == -1) {
                        ret = 8194;
                        break;
                    } else {
                        if (isCancelled()) {
                            // This deletes the file at the field outPath, not the local copy taken
                            // from getOutPath.
                            CommonFunctions.deleteFileSafely(this.outPath);
                            ret = 8195;
                            break;
                        }
                        backupHandler.getCursor(j).moveToNext();
                        ret = 8193;
                    }
                }
            }
            // The break above leaves only the while loop, so this check is what stops the
            // remaining cursors.
            if (ret == 8194 || ret == 8195) break;

        }

        // With filters, a last result of 1 makes the backup end as 8193, even when no row was
        // counted.
        if (pduFilters != null && readMail == 1) {
            ret = 8193;
        }
        if (ret == 8193) {
            progressReporter.notifySuccess(this);
        }

        // Runs on every path past the early return, including after -1 or a cancel. A backup whose
        // index cannot be written fails.
        if (!backupHandler.finishBackup(outPath) && ret == 8193) {
            ret = 8194;
        }

        return ret;
    }

    @Override
    public boolean isRemote() {
        // These configuration refreshes run on every call, and the method always returns true.
        CommonFunctions.saveMmsSimConfig(context);
        ApplicationConfig.getInstance().refreshMsimMarvell();
        ApplicationConfig.getInstance().refreshMsimByProperty();
        ApplicationConfig.getInstance().refreshVersionFlag();
        return true;
    }

    @Override
    public String getSubFolder() {
        return "Mms";
    }
}
