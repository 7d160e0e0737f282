/*
 * Restores images from a backup laid out by ImageBackupComposer: one subfolder per source folder
 * plus a JSON list of the original file items. isRemote first sets errorCount from the backup item
 * count. prepareOutputDir then scans the subfolders and parses the JSON, whose length must equal
 * errorCount. It maps each backed-up file back to its original path by file name and parent folder
 * name, then copies it there. When a target folder cannot be created, it falls back to a location
 * under the internal root.
 */
package com.braranor.backup.composer.picture;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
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

public class ImageRestoreComposer extends Composer {
    private List<String> folderPaths = new ArrayList<>();
    /**
     * Original items read from the JSON. This stays null until prepareOutputDir parses them.
     */
    protected List<CPFileItem> fileItems = null;
    /**
     * Path of the last entry in the scanned folder whose name contains ".json".
     */
    protected String jsonPath = null;
    int scanCount = 0;

    public ImageRestoreComposer(Context c) {
        super(c);
        dataType = DataType.PICS;
        logTag = "Image";
    }

    /**
     * Linear search that matches the exact file name and, ignoring case, the parent folder name
     * against the backup subfolder's name. For example, Camera/a.jpg matches
     * /sdcard/DCIM/Camera/a.jpg but not /sdcard/Pictures/a.jpg. The first match wins, and null
     * makes the caller skip the file.
     */
    private String findMatchingPath(String netFolderName, String addrFilePath) {
        String realName = getFileName(addrFilePath);
        for (int i = 0; i < fileItems.size(); i++) {
            String filename = getFileName(fileItems.get(i).path);
            String netName = null;
            if (!TextUtils.isEmpty(filename) && filename.equals(realName)) {
                netName = getParentName(fileItems.get(i).path);
                if (!TextUtils.isEmpty(netName) && netFolderName.equalsIgnoreCase(netName)) {
                    return fileItems.get(i).path;
                }
            }
        }
        return null;
    }

    /**
     *  解析图片的还原路径
     * @param jsonPath
     * @return
     */
    private List<CPFileItem> parseFileItems(String jsonPath) {
        // Returns null for a missing file, an exception, a null parse or a count that differs from
        // errorCount, so a partial list never drives the restore.
        List<CPFileItem> list = null;
        try {
            String info = JsonUtils.readFileByPath(jsonPath);
            ASlog.debugTagged("ImageRestoreComposer", "parseDstPath:" + info);
            if (info == null) {
                return null;
            }

            Gson gson = new Gson();
            list = gson.fromJson(info, new TypeToken<List<CPFileItem>>() {
            }.getType());

            if (list == null) {
                ASlog.errorTagged("ImageRestoreComposer", "list is null");
                return null;
            }

            if (list.size() != errorCount) {
                ASlog.errorTagged("ImageRestoreComposer", "list.size=" + list.size() + ", totalNum=" + errorCount);
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ASlog.errorTagged("ImageRestoreComposer", "parseDstPath Exception");
            return null;
        }
        return list;
    }

    /**
     * 从路径中获取倒数第二个 即为该文件的 所属组名称
     * @param addrFilePath
     * @return
     */
    private String getParentName(String addrFilePath) {
        // Takes the second-to-last part after splitting. For example, /sdcard/DCIM/Camera/a.jpg
        // gives Camera, and a path without separators yields null.
        String[] names = addrFilePath.split(File.separator);

        if (names == null || names.length == 0) {
        }else if (names.length > 1){
            return names[names.length - 2];
        }

        return null;
    }

    private String getFileName(String addrFilePath) {
        // Takes the last part after splitting, e.g. a.jpg. String.split drops trailing empty
        // parts, so a/b/ gives b.
        String[] names = addrFilePath.split(File.separator);

        if (names == null || names.length == 0) {
        }else{
            return names[names.length - 1];
        }

        return null;
    }

    /**
     * Child paths are built by plain concatenation, so imageFolderPath must end with a separator.
     * jsonPath is not reset here.
     */
    public void scanFolders(String imageFolderPath) {
        folderPaths.clear();
        File imageFolder = new File(imageFolderPath);
        File[] fs = imageFolder.listFiles();
        if (fs != null) {
            File f = null;
            for (int i = 0; i < fs.length; i++) {
                f = fs[i];
                if (f.getName().contains(".json")) {
                    jsonPath = f.getPath();
                    ASlog.debugTagged("ImageRestoreComposer", "parseFiles continue jsonPath: \"" + jsonPath + "\"");
                    continue;
                }
                if (f.getName().contains(".nomedia")) {
                    continue;
                }
                //排除文件
                if (!f.isDirectory()) {
                    continue;
                }
                String path = imageFolderPath + f.getName();
                folderPaths.add(path);
            }
        }
    }

    /**
     * 1.循环遍历所有子文件夹
     * 2.解析*.json
     * 3.复制文件
     *
     * @return
     */
    @Override
    public int prepareOutputDir() {

        // Returns 8194 when the backup has no subfolder or no JSON list.
        scanFolders(outPath);
        if (folderPaths.size() == 0 || jsonPath == null) {
            return 8194;
        }

        fileItems = parseFileItems(jsonPath);
        if (fileItems == null) {
            ASlog.errorTagged("ImageRestoreComposer", "fileItems is null");
            return 8194;
        }


        Context appContext = ApplicationHelper.getContext();
        IRootFile srcFileName = RootFileWrapper.createRootFile(appContext);
        // Cancellation is checked once per folder, not per file, and returns 8195.
        for (String folderPath : folderPaths) {
            if (cancelled) {
                ASlog.errorTagged("ImageRestoreComposer", "canceled, current folderPath=\"" + folderPath + "\"");
                return 8195;
            }
            File imageFolder = new File(folderPath);
            String netFolderName = getFileName(folderPath);
            File[] fList = imageFolder.listFiles();
            if (fList != null && fList.length > 0) {
                for (File file : fList) {
                    String realPath = findMatchingPath(netFolderName, file.getPath());
                    if (realPath == null || !cn.dradaria.cloud.utils.CommonUtil.isSafePath(realPath)) {
                        ASlog.errorTagged("ImageRestoreComposer", "dstPath is unsafe, srcPath=\"" + file.getPath() + "\"");
                        continue;
                    }
                    realPath = PathInfo.convertPath(realPath);
                    String netPathNew = Composer.getParentPath(realPath);

                    // The target folder is checked for each file and created through the root
                    // wrapper when a context exists and isPathOneWritable holds, and otherwise
                    // with mkdirs.
                    File dstDst = new File(netPathNew);
                    if (!dstDst.exists()) {
                        boolean createStatus = false;
                        if (appContext != null  && CommonFunctions.isPathOneWritable()) {
                            createStatus = RootFileWrapper.createRootFile(appContext, dstDst).mkdirs();
                        }else {
                            createStatus = dstDst.mkdirs();
                        }

                        // If creation fails inside the internal root, the restore stops with 8194.
                        // Otherwise the part of the path from findNthMatchIndex(path, "/", 3) is
                        // placed under the internal root plus /SD, that folder is created, and
                        // realPath moves into it.
                        if (!createStatus) {
                            String destRootpath = PathInfo.getInternalRootPath(appContext);
                            if (netPathNew.contains(destRootpath)) {
                                //说明是内存的路径，没必要进行路径转换
                                ASlog.errorTagged("ImageRestoreComposer", "mkdir fail, dstDirPath=\"" + netPathNew + "\"");
                                return 8194;
                            }
                            String newPathReplacePrefix = destRootpath + "/SD";
                            String suffixPath = netPathNew.substring(com.braranor.httpd.common.utils.CommonUtil.findNthMatchIndex(netPathNew, "/", 3));
                            String newDstDirPath = newPathReplacePrefix + suffixPath;
                            File newDstDir = new File(newDstDirPath);

                            if (!newDstDir.exists()) {
                                if (!newDstDir.mkdirs()) {
                                    ASlog.errorTagged("ImageRestoreComposer", "newDstDir=\"" + newDstDirPath + "\" mkdir fail");
                                    return 8194;
                                }
                            }

                            String fileName = new File(realPath).getName();
                            realPath = newDstDir + "/" + fileName;
                            ASlog.debugTagged("ImageRestoreComposer", "newDstPath=\"" + realPath + "\"");
                        }
                    }

                    File newChildFile = new File(file.getPath());
                    File dstFile = new File(realPath);

                    // Unlike the backup, a failed copy, an exception or a missing source ends the
                    // whole restore with 8194. Each copied file keeps the backup file's modified
                    // time and is passed to MediaScaner2.
                    if (newChildFile.exists()) {
                        try {
                            boolean staus = srcFileName.copyFile(newChildFile, dstFile);
                            ASlog.debugTagged("ImageRestoreComposer", "cmd copy srcPath=\"" + newChildFile.getPath() + "\" dstPath=\"" + dstFile.getPath() + "\" result=" + staus);
                            if (staus) {
                                incrementProgress();
                                dstFile.setLastModified(newChildFile.lastModified());
                            } else {
                                boolean copySucceeded = Utils.copyFile(file.getPath(), realPath);
                                ASlog.debugTagged("ImageRestoreComposer", "copy file stream result=" + copySucceeded);

                                if (copySucceeded) {
                                    incrementProgress();
                                    dstFile.setLastModified(newChildFile.lastModified());
                                } else {
                                    return 8194;
                                }
                            }

                            MediaScaner2.getInstance().scanRecursive(new File(realPath));
                        } catch (Exception e) {
                            ASlog.errorTagged("ImageRestoreComposer", "copy file exception, srcPath=\"" + newChildFile.getPath() + "\"");
                            return 8194;
                        }
                    }else{
                        ASlog.errorTagged("ImageRestoreComposer", "srcFile not exists, srcPath=\"" + newChildFile.getPath() + "\"");
                        return 8194;
                    }
                }
            }
        }

        // Returned once every folder is processed. Files with no matching item were skipped
        // without failing.
        return 8193;
    }

    @Override
    public String getSubFolder() {
        return "Image";
    }

    @Override
    public boolean isRemote() {
        // This count is what parseFileItems compares against the JSON list length.
        errorCount = CommonFunctions.getBackupItemCount(dataType);

        return true;
    }

    /**
     * Counts completed media scans in scanCount and logs each scanned path.
     */
    protected MediaScannerConnection.OnScanCompletedListener scanListener = new MediaScannerConnection.OnScanCompletedListener() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanCount++;
            ASlog.debugTagged("ImageRestoreComposer", "onScanCompleted:" + path + ",scanCnt=" + scanCount);
        }
    };
}
