/*
 * Restores documents from a backup folder. It scans outPath for the JSON item list and for
 * subfolders, parses the list, and for each file in each subfolder looks up the original path by
 * matching file name and parent folder name. It then copies the file back to that path. isRemote
 * must run first, because it sets errorCount to the expected item count and parseFileInfo rejects
 * a list of any other size. The first unmatched file, failed directory creation or failed copy
 * stops the restore with 8194, and cancellation returns 8195. When the original directory cannot
 * be created outside internal storage, the file goes to an "SD" folder under internal storage
 * instead.
 */
package com.braranor.backup.composer.document;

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

public class DocumentRestoreComposer extends Composer {
    /**
     * Stays null until prepareOutputDir parses the JSON, and findDstPath reads it, so that parse
     * must come first.
     */
    protected List<CPFileItem> fileItems = null;
    /**
     * Full paths of the backup subfolders, rebuilt by each scanRestoreFolders call.
     */
    private List<String> restoreFolders = new ArrayList<>();
    /**
     * scanRestoreFolders only ever sets this and never clears it. If several ".json" entries
     * exist, the last one listed wins.
     */
    protected String jsonPath = null;

    public DocumentRestoreComposer(Context context, String path) {
        super(context);
        dataType = DataType.DOC;
        logTag = "Document";
    }

    /**
     * Returns the first item whose last path segment equals the child's name exactly and whose
     * parent folder name matches dstParent, ignoring case. For example, backup file
     * ".../Download/a.pdf" with dstParent "Download" matches item "/sdcard/Download/a.pdf".
     * Returns null when nothing matches.
     */
    private String findDstPath(String dstParent, String fileName) {
        String filefullName = getFileName(fileName);
        for (int i = 0; i < fileItems.size(); i++) {
            String tempName = getFileName(fileItems.get(i).path);
            if (!TextUtils.isEmpty(tempName) && tempName.equals(filefullName)) {
                String dstfileParent = getParentName(fileItems.get(i).path);
                if (!TextUtils.isEmpty(dstfileParent) && dstParent.equalsIgnoreCase(dstfileParent)) {
                    return fileItems.get(i).path;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the file reads as null, parses to null, throws, or holds a different
     * number of items than errorCount. For example, 5 entries against an errorCount of 4 gives
     * null, and prepareOutputDir then returns 8194. The local jsonPath holds the file's content
     * and hides the field of the same name.
     */
    private List<CPFileItem> parseFileInfo(String path) {
        List<CPFileItem> fileList = null;
        try {
            String jsonPath = JsonUtils.readFileByPath(path);
            ASlog.debugTagged("DocumentRestoreComposer", "parseDstPath:\"" + jsonPath + "\"");
            if (jsonPath == null) {
                return fileList;
            }
            Gson gson = new Gson();
            fileList = gson.fromJson(jsonPath, new TypeToken<List<CPFileItem>>() {
            }.getType());
            if (null == fileList) {
                ASlog.errorTagged("DocumentRestoreComposer", "list is null");
                return null;
            }
            if (fileList.size() != errorCount) {
                ASlog.errorTagged("DocumentRestoreComposer", "list.size=" + fileList.size() + ", totalNum=" + errorCount);
                return null;
            }
            return fileList;
        } catch (Exception e) {
            fileList = null;
            e.printStackTrace();
            ASlog.errorTagged("DocumentRestoreComposer", "parseDstPath Exception");
        }
        return fileList;
    }

    /**
     * Returns the second-to-last segment after splitting on the separator.
     * "/sdcard/Download/a.pdf" splits into ["", "sdcard", "Download", "a.pdf"], giving "Download".
     * A path with a single segment gives null.
     */
    private String getParentName(String path) {
        String[] tempFileName = path.split(File.separator);
        if (tempFileName == null || tempFileName.length == 0) {
            return null;
        }
        if (tempFileName.length > 1) {
            return tempFileName[tempFileName.length - 2];
        } else {
            return null;
        }
    }

    /**
     * Returns the last segment, so it yields a folder's own name when given a folder path, as
     * prepareOutputDir uses it. An empty path splits into one empty string and returns "".
     */
    private String getFileName(String path) {
        String[] tempFileName = path.split(File.separator);
        if (tempFileName == null || tempFileName.length == 0) {
            return null;
        }
        return tempFileName[tempFileName.length - 1];
    }

    /**
     * Entries whose names contain ".json" set jsonPath. Other directories, except ".nomedia", are
     * added as path + name with no separator, so path must end with one. Plain files are ignored.
     */
    private void scanRestoreFolders(String path) {
        restoreFolders.clear();
        File yesterday = new File(path);
        File[] folders = yesterday.listFiles();
        if (folders != null) {
            ASlog.debugTagged("DocumentRestoreComposer", "getRestoreDocumentFolderPath files listFiles=" + folders.length);
            for (int i = 0; i < folders.length; i++) {
                if (folders[i].getName().contains(".json")) {
                    jsonPath = folders[i].getPath();
                    ASlog.debugTagged("DocumentRestoreComposer", "parseFiles continue jsonPath:\"" + jsonPath + "\"");
                } else if (!folders[i].getName().contains(".nomedia") && folders[i].isDirectory()) {
                    String folderPath = path + folders[i].getName();
                    restoreFolders.add(folderPath);
                }
            }
        }
    }

    @Override
    public int prepareOutputDir() {
        ASlog.debugTagged("DocumentRestoreComposer", "compose path:" + outPath);
        scanRestoreFolders(outPath);

        // Having no subfolders or no JSON fails before anything is copied.
        if (restoreFolders.size() == 0) {
            return 8194;
        }

        if (jsonPath != null) {
            fileItems = parseFileInfo(jsonPath);
        } else {
            return 8194;
        }

        if (null == fileItems) {
            ASlog.errorTagged("DocumentRestoreComposer", "filesInfo is null");
            return 8194;
        }

        Context appCtx = ApplicationHelper.getContext();
        IRootFile root = RootFileWrapper.createRootFile(appCtx);
        for (String folderPath : restoreFolders) {
            // Cancellation is checked once per folder, not between files within a folder.
            if (cancelled) {
                ASlog.errorTagged("DocumentRestoreComposer", "isCanceled");
                return 8195;
            }

            File yesterdayChild = new File(folderPath);
            String dstParentPath = getFileName(folderPath);
            File[] list = yesterdayChild.listFiles();
            if (list != null && list.length > 0) {
                for (File child : list) {
                    String dstPath = findDstPath(dstParentPath, child.getPath());
                    // Every backup file must map to a listed item. A single miss aborts the whole
                    // restore, and files already copied stay where they are.
                    if (dstPath == null || !cn.dradaria.cloud.utils.CommonUtil.isSafePath(dstPath)) {
                        ASlog.errorTagged("DocumentRestoreComposer", "document restore invalid dst path=\"" + dstPath + "\"");
                        return 8194;
                    }
                    String dstDir = Composer.getParentPath(dstPath);
                    PathInfo.resolvePath(dstPath);
                    File dstDirFile = new File(dstDir);
                    if (!dstDirFile.exists()) {
                        boolean result = true;
                        // Uses the root file wrapper when there is an app context and path one is
                        // writable; otherwise it uses plain mkdirs.
                        if (appCtx != null && CommonFunctions.isPathOneWritable()) {
                            IRootFile dir = RootFileWrapper.createRootFile(appCtx, dstDirFile);
                            result = dir.mkdirs();
                        } else {
                            result = dstDirFile.mkdirs();
                        }
                        if (!result) {
                            ASlog.debugTagged("DocumentRestoreComposer", "document restore mkdirs failed, dstDir=\"" + dstDir + "\"");
                            // Fall back to an "SD" folder inside internal storage
                            String innerStorage = PathInfo.getInnerStoragePath(appCtx);
                            // A directory already inside internal storage has no fallback
                            // location.
                            if (dstDir.contains(innerStorage)) {
                                return 8194;
                            }
                            String sdStorageDir = innerStorage + "/SD";
                            // Keeps the tail of dstDir starting at the index findNthMatchIndex
                            // returns for "/" and 3, and recreates that tail under innerStorage +
                            // "/SD".
                            String extPath = dstDir.substring(com.braranor.httpd.common.utils.CommonUtil.findNthMatchIndex(dstDir, "/", 3));

                            String sdPath = sdStorageDir + extPath;
                            File sdDir = new File(sdPath);
                            if (!sdDir.exists()) {
                                result = sdDir.mkdirs();
                                if (!result) {
                                    return 8194;
                                }
                            }
                            String fileName = new File(dstPath).getName();
                            // Only the file name is kept. The file now lands directly in the
                            // fallback folder.
                            dstPath = sdDir + "/" + fileName;
                        }
                    }

                    File srcFile = new File(child.getPath());
                    File dstFile = new File(dstPath);
                    if (srcFile.exists()) {
                        try {
                            // Tries the root copy first and falls back to a stream copy. The
                            // destination gets the backup file's modified time, which the backup
                            // side set from the original. A failed stream copy stops the restore.
                            boolean rootCopied = root.copyFile(srcFile, dstFile);
                            if (rootCopied) {
                                incrementProgress();
                                dstFile.setLastModified(srcFile.lastModified());
                            } else {
                                boolean streamCopied = Utils.copyFile(child.getPath(), dstPath);
                                ASlog.debugTagged("DocumentRestoreComposer", "document restore root.copyto=false, copy stream result=" + streamCopied);
                                if (streamCopied) {
                                    incrementProgress();
                                    dstFile.setLastModified(srcFile.lastModified());
                                } else {
                                    ASlog.errorTagged("DocumentRestoreComposer", "document restore copy file failed, src path=\"" + srcFile.getPath() + "\"");
                                    return 8194;
                                }
                            }
                            // Runs only after a successful copy, so the media scanner sees the
                            // restored file.
                            MediaScaner2.getInstance().scanRecursive(new File(dstPath));
                        } catch (Exception e) {
                            ASlog.errorTagged("DocumentRestoreComposer", "document restore failed, src path=\"" + srcFile.getPath() + "\"");
                            return 8194;
                        }
                    } else {
                        ASlog.errorTagged("DocumentRestoreComposer", "document restore srcFile not exists, src path=\"" + srcFile.getPath() + "\"");
                        return 8194;
                    }
                }
            }
        }
        // Reached only when every file in every folder was copied.
        return 8193;
    }

    @Override
    public String getSubFolder() {
        return "Document";
    }

    /**
     * Sets errorCount from the stored backup item count for this data type; parseFileInfo compares
     * the list size against it.
     */
    @Override
    public boolean isRemote() {
        errorCount = CommonFunctions.getBackupItemCount(dataType);
        return true;
    }
}
