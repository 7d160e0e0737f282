/*
 * Restores backed-up photos from outPath into the DCIM/Camera folder on external storage.
 * prepareOutputDir lists outPath's entries, skipping names that contain ".nomedia", and copies
 * each to the camera folder with the source's modified time. It then counts the copies, deletes a
 * .nomedia file from the camera folder and asks MediaScaner2 to scan that folder. isRemote only
 * sets errorCount from the backup item count.
 */
package com.braranor.backup.composer.camera;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.common.PathInfo;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.IRootFile;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.share.sdk.MediaScaner2;
import com.braranor.util.ApplicationHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraRestoreComposer extends Composer {
    /**
     * Holds the full paths of the entries to restore; each prepareOutputDir call refills it from
     * outPath.
     */
    private List<String> filePaths = new ArrayList<String>();

    public CameraRestoreComposer(Context previous, String filePath) {
        super(previous);
        this.dataType = DataType.CAMERA;
        this.logTag = "Camera";
    }

    @Override
    public String getSubFolder() {
        return "Camera";
    }

    /**
     * Deletes only the first entry named exactly ".nomedia" directly inside cameraDir, and does
     * nothing if the folder cannot be listed.
     */
    private void deleteNomedia(String cameraDir) {
        File file = new File(cameraDir);
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].getName().equals(".nomedia")) {
                    listFiles[i].delete();
                    return;
                }
            }
        }
    }

    /**
     * Lists direct children only, files and sub-folders alike, and drops any name containing
     * ".nomedia". A folder that cannot be listed gives an empty list.
     */
    private List<String> listMediaPaths(String dir) {
        List<String> paths = new ArrayList<String>();
        File file = new File(dir);
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                if (!listFiles[i].getName().contains(".nomedia")) {
                    paths.add(listFiles[i].getPath());
                }
            }
        }
        return paths;
    }

    private void logModifiedTime(String fileName, long time, String modifiedName) {
        Date date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime = dateFormat.format(date);
        ASlog.debugTagged("CameraRestoreComposer", modifiedName + "->name = " + fileName + " ,time = " + dateTime);
    }

    @Override
    public int prepareOutputDir() {
        this.filePaths = listMediaPaths(this.outPath);

        int status = 8194;

        // Copied file names are appended directly to this path, which is why it ends with a slash.
        String path = PathInfo.getExternalStoragePath(this.context) + "/DCIM/Camera/";

        File dir = new File(path);
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (Exception e) {
                return status;
            }
        }

        int size = 0;

        IRootFile rootFile = RootFileWrapper.createRootFile(ApplicationHelper.getContext());
        for (int i = 0; i < this.filePaths.size(); i++) {
            if (cancelled) {
                break;
            }

            if (!this.filePaths.get(i).contains(".nomedia")) {
                File des = new File(path + new File(this.filePaths.get(i)).getName());
                File src = new File(this.filePaths.get(i));
                if (src.exists()) {
                    try {
                        // Each existing source counts toward size once copyFile returns without
                        // throwing. An exception is logged, and the loop moves on to the next
                        // file.
                        rootFile.copyFile(src, des);
                        incrementProgress();
                        // The modified time comes from the file in outPath.
                        long modified = src.lastModified();
                        logModifiedTime(des.getName(), modified, "dst_modified");
                        des.setLastModified(modified);
                        size++;
                    } catch (Exception e) {
                        ASlog.errorTagged("CameraRestoreComposer", "restore pic fail " + this.filePaths.get(i));
                    }
                }
            }
        }

        // For example, ten entries with one missing or failing give size 9 and 8194. An empty
        // outPath gives 0 == 0 and 8193.
        if (size == this.filePaths.size()) {
            status = 8193;
        }

        // The .nomedia removal and the media scan run whatever the status, including after a
        // cancel.
        deleteNomedia(path);

        MediaScaner2.getInstance().scanRecursive(new File(path));
        return status;
    }

    @Override
    public boolean isRemote() {
        this.errorCount = CommonFunctions.getBackupItemCount(this.dataType);
        return true;
    }
}
