/*
 * Runs a note composer synchronously for both directions: it installs the reporter, marks the
 * composer finished, calls prepareOutputDir and reports that result. Backup also registers the
 * composer's output path as a sub-file. Both methods return true only when the result is 8193.
 */
package com.braranor.weshare.cpnew.itemwrap;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.reporter.IProgressReporter;
import com.braranor.backup.ui.BackupProxy;
import com.braranor.log.ASlog;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.SubFile;

public class CpItemNoteWrap extends CpItemWrap {

    private int restoreCount;
    private Composer composer;
    private IProgressReporter progressReporter;
    private ProgCb progressCb;
    protected CpItemNoteWrap(CpItem item, Composer composer) {
        super(item);
        this.composer = composer;
    }
    @Override
    public boolean backup(ProgCb pcb, BackupProxy backupProxy) {
        progressCb = pcb;
        composer.setReporter(progressReporter);
        composer.reportFinished();
        int result = composer.prepareOutputDir();
        ASlog.debugTagged("CpItemNoteWrap", "backup" + composer.getLogTag() + " result=" + result);
        composer.reportProgress(result);
        // The sub-file is added even when the result signals failure.
        SubFile subFile = new SubFile(composer.getOutPath(), true, false);
        item.addSubFile(subFile);

        return result == 8193;
    }

    @Override
    public boolean restore(ProgCb pcb, BackupProxy backupProxy) {
        progressCb = pcb;
        // Records the item's transferred amount, narrowed from its original type to int.
        restoreCount = (int) item.getTransferred();
        composer.setReporter(progressReporter);
        composer.reportFinished();
        int result = composer.prepareOutputDir();
        ASlog.debugTagged("CpItemNoteWrap", "restore" + composer.getLogTag() + " result=" + result);
        composer.reportProgress(result);
        return result == 8193;
    }
}
