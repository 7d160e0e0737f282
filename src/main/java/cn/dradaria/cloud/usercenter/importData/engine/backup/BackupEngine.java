/*
 * Concrete backup engine whose doBackup does nothing, so a backup consists only of the composers
 * run by the base engine.
 */
package cn.dradaria.cloud.usercenter.importData.engine.backup;

import android.content.Context;

import com.braranor.backup.reporter.IProgressReporter;

public class BackupEngine extends BackupBaseEngine {
    public BackupEngine(Context context,
                        IProgressReporter progressReporter,
                        String path) {
        super(context, progressReporter, path);
    }

    @Override
    public void doBackup() {
    }
}
