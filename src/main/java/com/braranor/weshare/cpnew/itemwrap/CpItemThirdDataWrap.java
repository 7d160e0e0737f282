/*
 * Handles third-party data items whose files come from a composer built by ComposerFactory for the
 * given DataType at the local backup path. Backup does not run the composer; it only registers the
 * composer's output path as a sub-file and marks progress complete. Restore marks progress
 * complete and, for item type 91, sends an explicit broadcast to a fixed receiver component in
 * another package. Both methods return true whenever they complete.
 */
package com.braranor.weshare.cpnew.itemwrap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.ComposerFactory;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.ui.BackupProxy;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.SubFile;

public class CpItemThirdDataWrap extends CpItemWrap {

    private String localDataDir;
    private Context context;
    private Composer composer;
    private ProgCb progressCb;

    public CpItemThirdDataWrap(Context context, CpItem cpItem, DataType type) {
        super(cpItem);
        this.context = context;
        // The local backup path is read once at construction and passed to the factory.
        localDataDir = ASlocalInfo.getBackupPath();
        composer = ComposerFactory.createBackupComposer(type, this.context, localDataDir, false);
    }

    @Override
    public boolean backup(ProgCb pcb, BackupProxy backupProxy) {
        progressCb = pcb;
        // Uses the same flag pair as the extra sd-card entries in CpItemMiboardDataWrapOld.
        SubFile subFile = new SubFile(composer.getOutPath(), false, true);
        item.addSubFile(subFile);
        if (progressCb != null) {
            progressCb.onProgress(1, 1); // unknown, set to complete
        }
        return true;
    }

    @Override
    public boolean restore(ProgCb pcb, BackupProxy backupProxy) {
        progressCb = pcb;
        if (progressCb != null) {
            progressCb.onProgress(1, 1); // unknown, set to complete
        }
        // Only item type 91 triggers the broadcast, and the explicit component limits delivery to
        // that one receiver class. Every other type restores with no action.
        if (item.getItemType() == 91) {
            Intent intent = new Intent("intent.restore.heartyservice.data");
            ComponentName componentName = new ComponentName("com.talletia.heartyservice",
                    "com.talletia.heartyservice.common.restoredata.RestoreDataReciever");
            intent.setComponent(componentName);
            context.sendBroadcast(intent);
        }

        return true;
    }

}
