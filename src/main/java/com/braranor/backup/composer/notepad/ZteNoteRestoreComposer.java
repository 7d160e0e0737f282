/*
 * Restores the notes database and the copied notes folder. When the installed app passes the
 * isCompatibleInstalled check, prepareOutputDir copies outPath plus ".ZteNote" into restoreDir,
 * runs the database restore and then deletes restoreDir. When the check fails, it returns 9004 and
 * nothing is touched.
 */
package com.braranor.backup.composer.notepad;

import android.content.Context;

import com.braranor.backup.cloudbackup.utils.FileHelper;
import com.braranor.backup.common.CommDefine;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.db.DBBackup;
import com.braranor.backup.format.db.ZteNoteDBBackup;

import java.io.File;

public class ZteNoteRestoreComposer extends Composer {

    /**
     * This folder is public because the backup composer in this package deletes it before copying
     * the notes folder, which contains it.
     */
    public final static String restoreDir = CommDefine.ZTE_NOTE_DIR + File.separator + "Restore";
    private DBBackup dbBackup = null;

    public ZteNoteRestoreComposer(Context c, String path) {
        super(c);

        dataType = DataType.ZTENOTE;
        setOutPath(path);
        // errorCount is set here and again in isRemote from the same source.
        errorCount = CommonFunctions.getBackupItemCount(dataType);
        dbBackup = new ZteNoteDBBackup(this);
    }

    private boolean prepareRestoreData(){
        String path = getOutPath() + ".ZteNote" ;
        File f = new File(path);
        // A missing folder copy counts as success, so the database restore still runs.
        if (!f.exists()) return true; // no backup data, just return

        FileHelper fh = new FileHelper();
        // The folder is cleared and recreated before copying, so earlier contents do not mix with
        // this backup's.
        fh.deleteDir(restoreDir);
        CommonFunctions.ensureDirectory(restoreDir);
        return FileHelper.copyDirectory(path, restoreDir);
    }

    @Override
    public int prepareOutputDir() {
        if (ZteNoteDBBackup.isCompatibleInstalled(context)) {
            int result = 8194;
            if (prepareRestoreData()) {
                // restoreDir is deleted after the restore whatever its result. If the copy fails,
                // the method returns 8194 and restoreDir is left as the copy left it.
                result = dbBackup.restore(false);
                FileHelper fh = new FileHelper();
                fh.deleteDir(restoreDir);
            }
            return result;
        }
        else{
            return 9004;
        }
    }

    @Override
    public boolean isRemote() {
        errorCount = CommonFunctions.getBackupItemCount(dataType);
        return true;
    }

    @Override
    public String getSubFolder() {
        return "ZteNote";
    }
}
