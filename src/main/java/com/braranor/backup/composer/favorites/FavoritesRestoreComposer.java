/*
 * Restores the desktop wallpaper for the FAVORITES data type from either a backup folder or a zip
 * archive. setOutPath decides the source: an existing file ending in .zip is kept as is and sets
 * zipSource, while any other path becomes path/Desktop/. For a zip, prepareOutputDir extracts
 * desktop/wallpaper.png next to the archive, points outPath at that folder, restores, and deletes
 * the extracted copy. Otherwise it restores straight from the folder.
 */
package com.braranor.backup.composer.favorites;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.wallpaper.WallpaperBackup;
import com.braranor.log.ASlog;

import java.io.File;

public class FavoritesRestoreComposer extends Composer {

    /**
     * Set only by setOutPath when the path names an existing .zip file; selects the branch
     * prepareOutputDir takes.
     */
    boolean zipSource = false;
    private WallpaperBackup wallpaperBackup;

    public FavoritesRestoreComposer(Context context) {
        super(context);
        dataType = DataType.FAVORITES;
        logTag = "Desktop";

        // Any recorded backup item for this type sets errorCount to 1; isRemote repeats the same
        // check.
        if (CommonFunctions.getBackupItemCount(this.dataType) != 0) {
            errorCount = 1;
        }

        wallpaperBackup = new WallpaperBackup(this);
    }

    public FavoritesRestoreComposer(Context context, String outPath) {
        super(context);
        setOutPath(outPath);
        dataType = DataType.FAVORITES;

        wallpaperBackup = new WallpaperBackup(this);
    }

    @Override
    public String getSubFolder() {
        return "Desktop";
    }

    @Override
    public void setOutPath(String path) {
        File file = new File(path);
        // All three checks must pass; anything else, such as "/sd/b", becomes "/sd/b/Desktop/".
        if (file.exists() && file.isFile() && path.endsWith(".zip")) {
            outPath = path;
            zipSource = true;
        } else {
            outPath = path + "/" + getSubFolder() + "/";
        }
    }

    @Override
    public int prepareOutputDir() {
        if (zipSource) {
            // 取zip同级目录
            String parentPath = new File(outPath).getParent() + File.separator;
            // For outPath "/sd/a.zip" the extracted image goes to "/sd/wallpaper.png".
            String unzipPath = parentPath + "wallpaper.png";
            boolean ret = CommonFunctions.extractZipEntry(outPath,
                        "desktop/wallpaper.png", unzipPath);
            // A failed extraction returns 8194 and leaves outPath unchanged.
            if (!ret) {
                return 8194;
            }
            // outPath must point at the folder holding the extracted file before restoreWallpaper
            // runs; zipSource stays true afterwards.
            outPath = parentPath;
            int result = wallpaperBackup.restoreWallpaper();
            // 因为当outPath为zip时，restored路径会变成zip上一级目录
            // 恢复后可以删除。
            File fUnzip = new File(unzipPath);
            // The delete result is only logged; the restore result is returned either way.
            ASlog.infoMsg("bDel:"+ fUnzip.delete());
            return result;
        } else {
            return wallpaperBackup.restoreWallpaper();
        }
    }

    @Override
    public boolean isRemote() {
        // Re-checks the recorded item count on each call, so errorCount can reach 1 here even when
        // the two-argument constructor left it untouched.
        if (CommonFunctions.getBackupItemCount(this.dataType) != 0) {
            errorCount = 1;
        }
        return true;
    }

}
