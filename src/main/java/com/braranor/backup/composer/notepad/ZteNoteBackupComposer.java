/*
 * Backs up a notes database together with a copy of the notes folder held in backupDir. isRemote
 * sets errorCount to the record count and sets startTime to the default id plus the size of that
 * folder. prepareOutputDir copies backupDir to outPath plus ".ZteNote" and prunes the copy. Only
 * after a successful copy does it create outPath and run the database backup, and it deletes
 * outPath if that backup fails.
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

public class ZteNoteBackupComposer extends Composer {

    private DBBackup dbBackup = null;
    String backupDir = CommDefine.ZTE_NOTE_DIR;

    /**
     * These names are matched case-insensitively, so "resource" and "RESOURCE" are also kept.
     */
    private static final String[] reservedDirNames = new String[] { "Resource", "Wallpapers", "location" };

    public ZteNoteBackupComposer(Context c, String path) {
        super(c);

        dataType = DataType.ZTENOTE;
        setBackupPath(path);
        dbBackup = new ZteNoteDBBackup(this);
    }

    private boolean copyBackupData(){
        FileHelper fh = new FileHelper();
        // The restore folder is a "Restore" folder inside backupDir. Deleting it first keeps
        // leftovers from an earlier restore out of the copy.
        fh.deleteDir(ZteNoteRestoreComposer.restoreDir);

        File f = new File(backupDir);
        // A missing source folder counts as success, so the database backup still runs.
        if (!f.exists()) return true; // no backup data, just return
        String toPath = getOutPath() + ".ZteNote";
        if (FileHelper.copyDirectory(backupDir, toPath)) {
            // Pruning runs only on the copy; backupDir itself is not changed.
            pruneDirectories(toPath);
            return true;
        }

        return false;
    }

    /**
     * For each top-level folder that is not reserved, hasNoReservedDirs deletes its non-reserved
     * subfolders, and the folder is then deleted only if it had no reserved subfolder. Example:
     * with "A/Resource", "A/tmp" and "B/x", A keeps Resource and loses tmp, while B loses x and is
     * then deleted. Top-level files and reserved folders are kept.
     */
    private void pruneDirectories(String path) {
        File parentDir = new File(path);
        File[] children = parentDir.listFiles();
        if (children == null)
            return;

        for (File child : children) {
            if (child.isDirectory() && !isReservedDir(child)) {
                if (hasNoReservedDirs(child)) {
                    FileHelper fh = new FileHelper();
                    fh.deleteDir(child.getAbsolutePath());
                }
            }
        }
    }

    private boolean hasNoReservedDirs(File pdir) {
        File[] children = pdir.listFiles();
        // An unreadable folder counts as having no reserved folders, so the caller deletes it.
        if (children == null)
            return true;

        // Once a reserved folder is found, the loop still goes on and deletes the remaining
        // non-reserved folders.
        boolean floag = true;
        for (File cdir : children) {
            if (cdir.isDirectory()) {
                if (isReservedDir(cdir)) {
                    floag = false;
                } else {
                    FileHelper fh = new FileHelper();
                    fh.deleteDir(cdir.getAbsolutePath());
                }
            }
        }

        return floag;
    }

    private boolean isReservedDir(File dir) {
        for (String reservedName : reservedDirNames) {
            if (dir.getName().equalsIgnoreCase(reservedName)) {
                return true;
            }
        }
        return false;
    }

        /*
         * Do backup
         */
    @Override
    public int prepareOutputDir() {
        if (errorCount == 0) return 8197;

        // Progress is reported once, before the copy, and not per record.
        progressReporter.notifySuccess(this);

        int result = 8194;
        if (copyBackupData()) {
            File f = new File(outPath);
            // mkdir creates only the last path component, so the parent folder must already exist.
            if (!f.exists()) f.mkdir();
            result = dbBackup.backup();
            // outPath is deleted only when the database backup itself fails. A failed copy returns
            // 8194 and leaves outPath untouched.
            if (result != 8193 && (new File(outPath)).exists()) {
                FileHelper fh = new FileHelper();
                fh.deleteDir(outPath);
            }
        }
        return result;
    }

    @Override
    public boolean isRemote() {
        errorCount = dbBackup.getRecordCount();
        startTime = dbBackup.getDefaultId();

        File bkDir = new File(backupDir);
        // The folder size is added to startTime, so it grows with the notes folder's contents.
        startTime += CommonFunctions.folderSize(bkDir);
        return true;
    }

    @Override
    public String getSubFolder() {
        return "ZteNote";
    }
}
