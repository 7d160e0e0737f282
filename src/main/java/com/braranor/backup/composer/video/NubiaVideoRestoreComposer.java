/*
 * Restores video files from a backup folder in which each subfolder holds a descript.xml naming
 * its destination directory. prepareOutputDir checks for cancel and for a non-empty outPath, then
 * calls scanFolders to collect the subfolders that have a non-empty descript.xml. For each
 * subfolder it parses the target path with ManifestInfo and copies every ".bkp" file there with
 * the suffix removed, then starts a media scan. If the target directory cannot be created and does
 * not lie under the path PathInfo.getSdPath returns, it is rebuilt under that path plus "/SD".
 * Each copy tries root.copyFile and falls back to a stream copy, and any copy failure ends the
 * whole restore with 8194.
 */
package com.braranor.backup.composer.video;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.common.PathInfo;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.utils.ManifestInfo;
import com.braranor.httpd.common.utils.CommonUtil;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.IRootFile;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.share.sdk.MediaScaner2;
import com.braranor.util.ApplicationHelper;
import com.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NubiaVideoRestoreComposer extends Composer {

    private List<String> folderPaths = new ArrayList<>();
    private static String TAG = "NubiaVideoRestoreComposer";


    public NubiaVideoRestoreComposer(Context context) {
        super(context);
        dataType = DataType.VIDEO;
        logTag = getSubFolder();
    }

    /**
     * Refills folderPaths with the direct subfolders of videoPath that hold a non-empty
     * descript.xml. A missing top-level descript.xml is only logged and does not stop the scan.
     * When listFiles returns null, folderPaths stays empty and the caller's loop does nothing.
     */
    public void scanFolders(String videoPath) {

        folderPaths.clear();

        File file = new File(videoPath);

        File descriptFile = new File(file, "descript.xml");
        if (!descriptFile.exists() || descriptFile.length() <= 0) {
            ASlog.errorTagged(TAG, "descriptFile is not exist");
        }

        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].isDirectory()) {//以文件夹名称为对应关系
                    File subDescriptFile = new File(listFiles[i], "descript.xml");
                    if (!subDescriptFile.exists() || subDescriptFile.length() <= 0) {
                        ASlog.errorTagged(TAG, "subDescriptFile is not exist");
                    } else {
                        folderPaths.add(listFiles[i].getPath());
                    }

                }
            }
        }


    }


    @Override
    public int prepareOutputDir() {
        ASlog.debugTagged(TAG, "compose start");
        if (isCancelled()) {
            ASlog.debugTagged(TAG, "compose cancled");
            return 8195;
        }
        File file = new File(outPath);
        // A missing or empty backup folder returns 8194 before any scanning.
        if (!file.exists() || file.listFiles().length <= 0) {
            ASlog.errorTagged(TAG, "videoFolder is not exist");
            return 8194;
        }

        scanFolders(outPath);

        Context context = ApplicationHelper.getAppContext();
        // One root file object is created here and reused for every copy below.
        IRootFile root = RootFileWrapper.createRootFile(context);
        // A cancel inside this loop returns 8195, the same as the check at the start.
        for (String path : folderPaths) {
            if (isCancelled()) {
                ASlog.errorTagged(TAG, "compose canceled, current folderPath=\"" + path + "\"");
                return 8195;
            }

            //视频存放的路径
            String dstDirPath = ManifestInfo.parseMediaPath(new File(path, "descript.xml"));
            // Folders whose descript.xml yields an empty path are skipped, and so are paths that
            // fail isSafePath.
            if (dstDirPath.isEmpty()) {
                continue;
            }
            if (!cn.dradaria.cloud.utils.CommonUtil.isSafePath(dstDirPath)) {
                ASlog.errorTagged(TAG, "path exception:" + dstDirPath);
                continue;
            }
            File dstDir = new File(dstDirPath);

            File srcFolder = new File(path);
            File[] subFiles = srcFolder.listFiles();
            if (subFiles != null && subFiles.length > 0) {
                for (File fileItem : subFiles) {

                    String fileName = fileItem.getName();
                    // Only files ending in .bkp are restored. The name is cut at the last ".bkp",
                    // so "clip.mp4.bkp" becomes "clip.mp4" and "a.bkp.bkp" becomes "a.bkp".
                    if (!fileName.endsWith(".bkp"))
                        continue;
                    fileName = fileName.substring(0, fileName.lastIndexOf(".bkp"));

                    // A separator is added only when dstDirPath lacks a trailing one, e.g. "/a/b"
                    // with "clip.mp4" gives "/a/b/clip.mp4", and "/a/b/" gives the same.
                    String dstPath = "";
                    if (dstDirPath.endsWith(File.separator))
                        dstPath = dstDirPath + fileName;
                    else
                        dstPath = dstDirPath + File.separator + fileName;

                    if (!dstDir.exists()) {
                        // When a context exists and CommonFunctions.isPathOneWritable is true, the
                        // directory is made through the root file wrapper; otherwise File.mkdirs
                        // is used. The fallback below runs only when that creation fails.
                        if (!(context != null && CommonFunctions.isPathOneWritable())
                                ? !dstDir.mkdirs()
                                : !RootFileWrapper.createRootFile(context, dstDir).mkdirs()) {

                            String sdPath = PathInfo.getSdPath(context);
                            //如果文件路径就在SD卡上,就无法恢复了
                            if (dstDirPath.contains(sdPath)) {
                                ASlog.errorTagged(TAG, "mkdir fail, dstDirPath=\"" + dstDirPath + "\"");
                                return 8194;
                            }

                            String rootDir = sdPath + "/SD";
                            int index = com.braranor.httpd.common.utils.CommonUtil.findNthMatchIndex(dstDirPath, "/", 3);// /storage/9016-4EF8/Music/aaa/*
                            // The new directory is sdPath + "/SD" followed by the tail of
                            // dstDirPath, starting at the index findNthMatchIndex returns for the
                            // third "/" match.
                            String dstDirPath2 = rootDir + dstDirPath.substring(index);
                            File dstDir2 = new File(dstDirPath2);//sd卡上文件夹
                            //判断文件夹目录是否存在
                            if (!dstDir2.exists()) {
                                if (!dstDir2.mkdirs()) {
                                    ASlog.errorTagged(TAG, "newDstDir=\"" + dstDirPath2 + "\" mkdir fail");
                                    return 8194;
                                }
                            }
                            // Only dstPath moves to the new folder. dstDir still points to the
                            // original, so each later file in this folder repeats the failed
                            // mkdirs before falling back again.
                            dstPath = dstDir2 + "/" + fileName;
                            ASlog.debugTagged(TAG, "newDstPath=\"" + dstPath + "\"");
                        }
                    }

                    File srcFile = new File(fileItem.getPath());
                    File dstFile = new File(dstPath);
                    // A source file that has disappeared ends the whole restore instead of being
                    // skipped.
                    if (!srcFile.exists()) {
                        ASlog.errorTagged(TAG, "srcFile not exists, srcPath=\"" + fileItem.getPath() + "\"");
                        return 8194;
                    }
                    try {
                        boolean copyResult = false;
                        // The progress count and the modification time copied from the backup file
                        // are applied only after one of the two copy methods succeeds.
                        copyResult = root.copyFile(fileItem, dstFile);
                        ASlog.debugTagged(TAG, "cmd copy srcPath=\"" + fileItem.getPath() + "\" dstPath=\"" + dstFile.getPath() + "\" result=" + copyResult);
                        if (!copyResult) {
                            copyResult = Utils.copyFile(fileItem.getPath(), dstPath);
                            ASlog.debugTagged(TAG, "copy file stream result=" + copyResult);
                            if (!copyResult) {
                                return 8194;
                            } else {
                                incrementProgress();
                                dstFile.setLastModified(fileItem.lastModified());
                            }
                        } else {
                            incrementProgress();
                            dstFile.setLastModified(fileItem.lastModified());
                        }

                        //扫描新文件
                        MediaScaner2.getInstance().scanRecursive(new File(dstPath));
                    } catch (Exception e) {
                        // Any exception during copy or scan ends the restore with 8194.
                        ASlog.errorTagged(TAG, "copy file exception, srcPath=\"" + fileItem.getPath() + "\"");
                        return 8194;
                    }
                }
            }
        }

        return 8193;
    }

    @Override
    public String getSubFolder() {
        return "video";
    }

    @Override
    public boolean isRemote() {
        // errorCount takes the manifest's item count for VIDEO.
        errorCount = ManifestInfo.getItemCount(dataType);
        return true;
    }
}
