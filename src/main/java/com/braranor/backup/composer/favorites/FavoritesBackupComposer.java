/*
 * Backs up the current wallpaper for the FAVORITES data type into a "Desktop" subfolder. The
 * constructor sets the output path and builds a WallpaperBackup tied to this composer.
 * prepareOutputDir checks the wallpaper status, then writes the wallpaper either through
 * RootFileWrapper's temporary-write helper or directly. On 8193 it advances progress; on any other
 * result it deletes whatever exists at outPath. getErrorCount reports 1 only when WallpaperBackup
 * says the wallpaper is the default one.
 */
package com.braranor.backup.composer.favorites;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.wallpaper.WallpaperBackup;
import com.braranor.rootmgr.file.RootFileWrapper;

import java.io.File;

public class FavoritesBackupComposer extends Composer {

    /**
     * Created in the constructor with this composer as owner; every status query and the write
     * itself go through it.
     */
    private WallpaperBackup wallpaperBackup;

    public FavoritesBackupComposer(Context context, String outPath) {
        super(context);
        setBackupPath(outPath);
        logTag = "Desktop";
        dataType = DataType.FAVORITES;

        wallpaperBackup = new WallpaperBackup(this);
    }

    @Override
    public String getSubFolder() {
        return "Desktop";
    }

    @Override
    public int getErrorCount() {
        // A default wallpaper counts as one error item, so callers see 1 instead of 0.
        if (wallpaperBackup.isDefaultWallpaper()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    /**
     * Removes the output path after a write that did not return 8193, so nothing partial remains;
     * the existence check skips the delete when nothing was written.
     */
    private void deleteTempFile() {
        File bt = new File(outPath);
        if (bt.exists()) {
            CommonFunctions.deleteFileSafely(outPath);
        }
    }

    /**
     * Backs up the wallpaper into the output directory, through a temporary
     * write when path two is writable.
     */
    @Override
    public int prepareOutputDir() {
        // A status of 0 ends the backup before anything is written, returning 8197.
        if (wallpaperBackup.getWallpaperStatus() == 0) {
            return 8197;
        }
        reportFinished();
        int result;
        if (CommonFunctions.isPathTwoWritable()) {
            // The callback joins parent and temporary path by plain concatenation and reports true
            // only when the wallpaper write returns 8193; the helper's boolean is then mapped to
            // 8193 or 1.
            boolean ret = RootFileWrapper.writeDirViaTmp(outPath, "wallpaper",
                    new RootFileWrapper.OnWriteCb() {
                        @Override
                        public boolean onWrite(String parentPath, String tmpPath) {
                            String dst = parentPath + tmpPath;
                            return (wallpaperBackup.backupWallpaper(dst)
                                    == 8193);
                        }
                    });
            result = ret ? 8193 : 1;
        } else {
            // No separator is added here, so outPath must already end with one for the file to
            // land inside the folder.
            String destPath = outPath + "wallpaper";
            result = wallpaperBackup.backupWallpaper(destPath);
        }
        if (8193 == result) {
            incrementProgress();
        } else {
            deleteTempFile();
        }
        return result;
    }

}
