/*
 * Concrete restore engine whose doRestore step does nothing, so a restore relies only on composers
 * built by the base engine.
 */
package cn.dradaria.cloud.usercenter.importData.engine.restore;

import android.content.Context;

import com.braranor.backup.reporter.IProgressReporter;

public class RestoreEngine extends RestoreBaseEngine {
    public RestoreEngine(Context context,
                         IProgressReporter progressReporter,
                         String path) {
        super(context, progressReporter, path);
    }

    @Override
    protected void doRestore() {
    }
}
