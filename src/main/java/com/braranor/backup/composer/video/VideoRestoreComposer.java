/*
 * Restores videos from a folder laid out as VideoBackupCompser writes it, with one subfolder per
 * original parent folder and a JSON list of CPFileItem entries. prepareOutputDir calls
 * collectFolders to find the subfolders and jsonPath. It parses the list with parseFileItems,
 * which rejects it unless its size equals errorCount as set by isRemote from
 * CommonFunctions.getBackupItemCount. Then, for each backed-up file, it looks up the original path
 * with findDstPath and copies the file there. A destination folder that cannot be created falls
 * back to a "/SD" folder under the SD path. Any copy failure ends the restore with 8194.
 */
package com.braranor.backup.composer.video;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.common.PathInfo;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.httpd.common.utils.CommonUtil;
import com.braranor.httpd.utils.JsonUtils;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.IRootFile;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.share.sdk.MediaScaner2;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.activity.select.CPFileItem;
import com.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoRestoreComposer extends Composer {

    private List<String> folderPaths = new ArrayList<>();
    protected List<CPFileItem> fileItems = null;
    protected String jsonPath = null;

    public VideoRestoreComposer(Context context) {
        super(context);
        dataType = DataType.VIDEO;
        logTag = "Video";
    }

    /**
     * Returns the first recorded path whose file name equals the backed-up file's name and whose
     * parent folder name equals folderName, ignoring case. For example, "Camera/a.mp4" matches a
     * recorded "/sdcard/DCIM/Camera/a.mp4". It returns null when nothing matches, and fileItems
     * must already be parsed.
     */
    private String findDstPath(String folderName, String srcPath) {
        String srcFileName = getFileName(srcPath);
        for (int i = 0; i < fileItems.size(); i++) {
            String fileName = getFileName(fileItems.get(i).path);
            if (TextUtils.isEmpty(fileName)) continue;
            if (fileName.equals(srcFileName)) {
                String name = getParentFolderName3(fileItems.get(i).path);
                if (!TextUtils.isEmpty(name) && folderName.equalsIgnoreCase(name)) {
                    return fileItems.get(i).path;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the file cannot be read, when Gson yields null, when any exception occurs,
     * or when the count differs from errorCount. For example, 5 entries with errorCount 4 give
     * null, and prepareOutputDir then returns 8194.
     */
    private List<CPFileItem> parseFileItems(String jsonPath) {
        try {
            String jsonStr = JsonUtils.readFileByPath(jsonPath);
            ASlog.debugTagged("VideoRestoreComposer", "dbg0021--parseDstPath:" + jsonStr);
            if (jsonStr == null) {
                return null;
            }
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<List<CPFileItem>>() {
            }.getType();
            List<CPFileItem> list = gson.fromJson(jsonStr, type);
            if (list == null) {
                ASlog.errorTagged("VideoRestoreComposer", "dbg0021-list == null");
                return null;
            }
            if (list.size() != errorCount) {
                ASlog.errorTagged("VideoRestoreComposer", "dbg0021-list.size() != mFilesPath.size " + "list:" + list.size() + "--totalNum:" + errorCount);
                return null;
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ASlog.errorTagged("VideoRestoreComposer", "dbg0021-parseDstPath Exception");
        return null;
    }


    /**
     * Returns the second-to-last path segment, e.g. "/a/b/c.mp4" gives "b". A path without a
     * separator gives null, and "/c.mp4" gives an empty string, which findDstPath treats as no
     * match.
     */
    private String getParentFolderName3(String path) {
        String[] s = path.split(File.separator);
        if (s == null || s.length == 0) {
            return null;
        }
        if (s.length > 1)
            return s[s.length - 2];
        return null;
    }

    /**
     * Returns the last segment, e.g. "/a/b/c.mp4" gives "c.mp4". Because split drops trailing
     * empty strings, "/a/b/" gives "b".
     */
    private String getFileName(String path) {
        String[] s = path.split(File.separator);
        if (s == null || s.length == 0) {
            return null;
        }
        return s[s.length - 1];
    }


    /**
     * jsonPath ends up as the last entry whose name contains ".json" and is not reset here, so a
     * value from an earlier call stays when none is found. Folder paths are videoPath + name, e.g.
     * "/b/Video/" + "Camera". Plain files other than the JSON are ignored.
     */
    private void collectFolders(String videoPath) {

        folderPaths.clear();

        File file = new File(videoPath);
        File[] files = file.listFiles();
        if (files != null) {
            ASlog.debugTagged("VideoRestoreComposer", "dbg0017--getRestoreVideoFolderPath files listFiles:" + files.length);
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains(".json")) {
                    jsonPath = files[i].getPath();
                    ASlog.debugTagged("VideoRestoreComposer", "dbg0017--parseFiles continue jsonPath:" + jsonPath);
                    continue;
                }
                if (files[i].getName().contains(".nomedia")) {
                    continue;
                }
                if (files[i].isDirectory()) {
                    String path = videoPath + files[i].getName();
                    folderPaths.add(path);
                }
            }
        }
    }


    @Override
    public int prepareOutputDir() {

        ASlog.debugTagged("VideoRestoreComposer", "compose path:" + outPath);
        collectFolders(outPath);
        // Nothing can be restored without both the folders and the JSON, so the restore stops
        // before parsing.
        if(folderPaths.size() == 0 || jsonPath == null) {
            return 8194;
        }

        fileItems = parseFileItems(jsonPath);
        if (fileItems == null) {
            ASlog.errorTagged("VideoRestoreComposer", "dbg0021--filesInfo == null");
            return 8194;
        }
        Context context = ApplicationHelper.getAppContext();
        IRootFile root = RootFileWrapper.createRootFile(context);
        // A cancel returns 8195.
        for (String path : folderPaths) {
            if (cancelled) {
                ASlog.errorTagged("VideoRestoreComposer", "isCanceled");
                return 8195;
            }

            File srcFolder = new File(path);
            // The backup subfolder's own name is the key that findDstPath matches against the
            // recorded parent folders.
            String name = getFileName(path);
            File[] subFiles = srcFolder.listFiles();
            if (subFiles != null && subFiles.length > 0) {
                for (File fileItem : subFiles) {
                    String dstPath = findDstPath(name, fileItem.getPath());
                    // Files with no matching record, or whose recorded path fails isSafePath, are
                    // skipped rather than failing the restore.
                    if (dstPath == null || !cn.dradaria.cloud.utils.CommonUtil.isSafePath(dstPath)) {
                        ASlog.errorTagged("VideoRestoreComposer", "path exception:" + dstPath);
                        continue;
                    }
                    // convertPath is applied before the parent directory is derived, so both the
                    // directory and the copy use the converted form.
                    dstPath = PathInfo.convertPath(dstPath);
                    String dstDirPath = Composer.getParentPath(dstPath);

                    File dstDir = new File(dstDirPath);
                    if (!dstDir.exists()) {
                        boolean ret = false;
                        if (context != null && CommonFunctions.isPathOneWritable()) {
                            ret = RootFileWrapper.createRootFile(context, dstDir).mkdirs();
                        } else {
                            ret = dstDir.mkdirs();
                        }
                        if (!ret) {
                            ASlog.debugTagged("VideoRestoreComposer", "video restore mkdirs failed, dstDir=\"" + dstDirPath + "\"");
                            String sdPath = PathInfo.getSdPath(context);
                            //如果文件路径就在SD卡上
                            if (!dstDirPath.contains(sdPath)) {
                                String rootDir = sdPath + "/SD";
                                int index = com.braranor.httpd.common.utils.CommonUtil.findNthMatchIndex(dstDirPath, "/", 3);// /storage/9016-4EF8/Music/aaa/*
                                String dstDirPath2 = rootDir + dstDirPath.substring(index);
                                File dstDir2 = new File(dstDirPath2);//sd卡上文件夹
                                //判断文件夹目录是否存在
                                if (!dstDir2.exists()) {
                                    if (!dstDir2.mkdirs()) {
                                        return 8194;
                                    }
                                }
                                // Only the folder changes and the file name is kept. dstDir still
                                // names the original, so later files in this folder try the
                                // original mkdirs again.
                                dstPath = dstDir2 + "/" + new File(dstPath).getName();
                            } else {
                                return 8194;
                            }
                        }

                    }


                    File srcFile = new File(fileItem.getPath());
                    File dstFile = new File(dstPath);
                    // A source file that has disappeared ends the whole restore instead of being
                    // skipped.
                    if (!srcFile.exists()) {
                        ASlog.errorTagged("VideoRestoreComposer", "video restore srcFile not exists, src path=\"" + srcFile.getPath() + "\"");
                        return 8194;
                    }
                    try {
                        // After a successful copy the modification time comes from the backup file
                        // itself, not from the JSON record.
                        boolean copyResult = root.copyFile(srcFile, dstFile);
                        if (copyResult) {
                            incrementProgress();
                            dstFile.setLastModified(srcFile.lastModified());
                        } else {
                            copyResult = Utils.copyFile(fileItem.getPath(), dstPath);
                            ASlog.debugTagged("VideoRestoreComposer", "video restore root.copyto=false, copy stream result=" + copyResult);
                            if (!copyResult) {
                                ASlog.errorTagged("VideoRestoreComposer", "video restore copy file failed, src path=\"" + srcFile.getPath() + "\"");
                                return 8194;
                            } else {
                                incrementProgress();
                                dstFile.setLastModified(srcFile.lastModified());
                            }
                        }

                        //扫描新文件
                        MediaScaner2.getInstance().scanRecursive(new File(dstPath));
                    } catch (Exception e) {
                        ASlog.errorTagged("VideoRestoreComposer", "video restore failed, src path=\"" + srcFile.getPath() + "\"");
                        return 8194;
                    }
                }
            }

        }

        return 8193;
    }

    @Override
    public String getSubFolder() {
        return "Video";
    }

    @Override
    public boolean isRemote() {
        // errorCount here is also the count that parseFileItems requires the JSON list to match.
        errorCount = CommonFunctions.getBackupItemCount(dataType);
        return true;
    }
}
