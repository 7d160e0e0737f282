/*
 * Restores the notes database from a backup folder or from a .zip archive. setOutPath keeps an
 * existing .zip file as outPath and sets isZip, and appends "/Note/" to any other path. In zip
 * mode, prepareOutputDir extracts notes/note.db into the archive's folder under the file name
 * dbBackup expects. It then points outPath at that folder, runs the restore and deletes the
 * extracted file. isRemote sets errorCount from getBackupItemCount and returns true.
 */
package com.braranor.backup.composer.notepad;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.db.DBBackup;
import com.braranor.backup.format.db.NotepadDBBackup;
import com.braranor.log.ASlog;

import java.io.File;

/**
 * Notepad恢复类
 *
 */

public class NotepadRestoreComposer extends Composer {

    private DBBackup dbBackup;
    private static String TAG = "NotepadRestoreComposer";
    boolean isZip = false;

    public NotepadRestoreComposer(Context c, String path) {
        super(c);

        // The isZip field initializer has already run by this point, so the flag set inside
        // setOutPath is kept.
        setOutPath(path);
        dataType = DataType.NOTES;
        dbBackup = new NotepadDBBackup(this);
    }

    @Override
    public void setOutPath(String path)
    {
        File zf = new File(path);
        if (zf.exists() && zf.isFile() && path.endsWith(".zip"))
        {
            outPath = path;
            isZip = true;
        }
        else
            outPath = path + "/" + getSubFolder() + "/";
    }

    @Override
    public int prepareOutputDir() {
        ASlog.debugTagged(TAG, "NotepadRestoreComposer begin");
        if (isZip)
        {
            String target_path = new File(outPath).getParent() + File.separator;
            String target = target_path + dbBackup.getDbFileName();
            // If extraction fails, the method returns 8194 without attempting a restore.
            if (!CommonFunctions.extractZipEntry(outPath, "notes/note.db", target))
                return 8194;
            // outPath is replaced by the extraction folder so that restore reads the extracted
            // file there, and it stays that way after the call.
            outPath = target_path;
            // The extracted file is deleted whatever restore returns, and the delete result is
            // only logged.
            int res = dbBackup.restore(false);
            File tmpf = new File(target);
            boolean bDel = tmpf.delete();
            ASlog.infoMsg("bDel:" + bDel);
            return res;
        }
        else
            return dbBackup.restore(false);
    }

    @Override
    public String getSubFolder() {
        return "Note";
    }

    @Override
    public boolean isRemote() {
        errorCount = CommonFunctions.getBackupItemCount(dataType);
        return true;
    }

}
