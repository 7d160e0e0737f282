/*
 * Restores browser bookmarks either from a backup folder or from a zip file. setOutPath picks the
 * mode: an existing file ending in .zip is kept as the full path and sets restoreFromZip, and any
 * other path becomes path/Browser/. In zip mode, prepareOutputDir extracts browser/bookmark.db
 * into the zip's folder under the database's file name. It then points outPath at that folder,
 * restores, and deletes the extracted copy.
 */
package com.braranor.backup.composer.browser;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.db.BrowserBookmarkDBBackup;
import com.braranor.backup.format.db.DBBackup;
import com.braranor.log.ASlog;

import java.io.File;

public class BrowserRestoreComposer extends Composer {
    private final static String TAG = "BrowserRestoreComposer";
    private DBBackup database;

    /**
     * Set only by setOutPath, so it stays false for the constructor that takes no path.
     */
    boolean restoreFromZip = false;

    public BrowserRestoreComposer(Context context, String path) {
        super(context);
        this.setOutPath(path);
        this.dataType = DataType.BROWSER;
        database = new BrowserBookmarkDBBackup(this);
    }

    public BrowserRestoreComposer(Context context) {
        super(context);
        this.dataType = DataType.BROWSER;
        errorCount = CommonFunctions.getBackupItemCount(dataType);
        database = new BrowserBookmarkDBBackup(this);
    }

    @Override
    public String getSubFolder() {
        return "Browser";
    }

    @Override
    public boolean isRemote() {
        // Each call also refreshes errorCount from the stored backup item count.
        errorCount = CommonFunctions.getBackupItemCount(dataType);
        return true;
    }

    @Override
    public void setOutPath(String outPath) {
        File inFile = new File(outPath);
        // For example, x/b.zip that exists as a file is kept as is, while x/b becomes
        // x/b/Browser/.
        if (inFile.exists() && inFile.isFile() && outPath.endsWith(".zip")) {
            super.outPath = outPath; // zip全路径，不要加目录名了
            restoreFromZip = true;
            return;
        }
        super.outPath = outPath + "/" + getSubFolder() + "/";
    }

    @Override
    public int prepareOutputDir() {
        ASlog.debugTagged(TAG, "BrowserRestoreComposer begin");
        int restoreState;
        if (restoreFromZip) {
            String tempPath =  new File(outPath).getParent() + File.separator;
            String destFileName = tempPath + database.getDbFileName() ;
            boolean bRet = CommonFunctions.extractZipEntry(outPath, "browser/bookmark.db", destFileName);

            if (!bRet) {
                // A failed extraction returns 8194 before outPath is changed.
                return 8194;
            }

            // outPath is replaced by the extraction folder before restore runs and is not set back
            // to the zip path.
            outPath = tempPath;
            restoreState = database.restore(false);

            // The extracted copy is deleted whatever restore returned; a failed delete is only
            // logged.
            boolean bDel = new File(destFileName).delete();
            ASlog.infoMsg("bDel:" + bDel);
            return restoreState;
        } else {
            restoreState = database.restore(false);
        }
        return restoreState;
    }

}
