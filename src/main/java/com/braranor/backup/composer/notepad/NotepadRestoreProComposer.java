/*
 * Restores notes by passing outPath to BackupClient.startRestore, with the package name stored as
 * the remark. isRemote sets errorCount from getBackupItemCount and always returns true.
 * prepareOutputDir returns 8195 on a cancel, 8194 when startRestore returns false, and 8193
 * otherwise.
 */
package com.braranor.backup.composer.notepad;

import android.content.Context;

import cn.dradaria.databackup.newsolution.engine.BackupClient;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.log.ASlog;

public class NotepadRestoreProComposer extends Composer{

    private final static String TAG = "NotepadRestoreProComposer";
    private final static String pkgName = "cn.dradaria.notepad.preset";

    public NotepadRestoreProComposer(Context ctx, String path){
        super(ctx);
        setOutPath(path);
        dataType = DataType.NOTES;
        logTag = "Note";
        setRemark(pkgName);
    }

    //do restore
    @Override
    public int prepareOutputDir() {
        ASlog.debugTagged(TAG, "compose");

        // There is no zero-count check here, so the restore is started even when errorCount is 0.
        if(isCancelled()) return 8195;

        //call nubia service to restore data
        if(!BackupClient.getInstance().startRestore(outPath, this))
            return 8194;
        // 8193 means only that startRestore returned true.
        return 8193;
    }

    @Override
    public boolean isRemote() {
        ASlog.debugTagged(TAG, "init");

        //get bacup item count
        errorCount = CommonFunctions.getBackupItemCount(dataType);
        return true;
    }

    @Override
    public String getSubFolder() {
        return "Note";
    }

}
