/*
 * Restores notes by passing outPath to BackupClient.startRestore, with the package name stored as
 * the remark. The item count comes from ManifestInfo rather than CommonFunctions. prepareOutputDir
 * returns 8195 on a cancel, 8194 when startRestore returns false, and 8193 otherwise.
 */
package com.braranor.backup.composer.notepad;

import android.content.Context;

import cn.dradaria.databackup.newsolution.engine.BackupClient;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.utils.ManifestInfo;
import com.braranor.log.ASlog;

public class NubiaNoteRestoreComposer extends Composer {

    final private static String TAG = "NubiaNoteRestoreComposer";
    final private static String pkgName = "cn.dradaria.notepad.preset";

    public NubiaNoteRestoreComposer(Context ctx, String path){
        super(ctx);
        dataType = DataType.NOTES;
        setOutPath(path);
        logTag = "Note";
        setRemark(pkgName);
    }

    //do restore
    @Override
    public int prepareOutputDir() {
        ASlog.debugTagged(TAG, "compose");

        // There is no zero-count check, so the restore is started even when the manifest reports
        // no items.
        if(isCancelled()) return 8195;

        //call nubia service to restore data
        if(!BackupClient.getInstance().startRestore(outPath, this))
            return 8194;
        return 8193;
    }

    @Override
    public String getSubFolder() {
        // This subfolder is lower-case "note", unlike "Note" in the other note composers. A
        // case-sensitive file system treats these as different folders.
        return "note";
    }

    @Override
    public boolean isRemote() {
        // errorCount comes from ManifestInfo.getItemCount for NOTES, and the method always returns
        // true.
        errorCount = ManifestInfo.getItemCount(dataType);
        return true;
    }
}
