/*
 * Backs up documents reported by the document provider: it builds a list of readable, non-hidden
 * files, copies each one into the backup output folder under a subfolder named after its source
 * parent folder, then writes the list as JSON next to them. isRemote must run first, because it
 * loads the list and sets errorCount to the item count, which prepareOutputDir checks before doing
 * anything. When a destination name is already taken, the source file itself is renamed and the
 * new path is written back into the list. Because of this, the saved JSON records the renamed
 * file. prepareOutputDir returns 8193 only when every listed item was copied.
 */
package com.braranor.backup.composer.document;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.cloud.utils.CommonUtil;

import com.google.gson.Gson;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.httpd.utils.JsonUtils;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.IRootFile;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.share.sdk.provide.ASDocumentProvider;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.activity.select.CPFileItem;
import com.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentBackupComposer extends Composer {
    /**
     * Rebuilt from fileItems on each prepareOutputDir run, so entry i always belongs to fileItems
     * entry i. The rename step relies on this when it updates both lists at the same index.
     */
    private List<String> sourcePaths = new ArrayList<>();

    private ASDocumentProvider documentProvider;

    /**
     * Serialized as-is into DocumentInfo.json, so path changes made during renaming are what get
     * saved.
     */
    public List<CPFileItem> fileItems = new ArrayList<>();
    /**
     * Sum of the on-disk lengths from File.length(), not of the provider sizes stored on the
     * items.
     */
    private long totalSize = 0;

    public DocumentBackupComposer(Context context, String path) {
        super(context);
        setBackupPath(path);
        dataType = DataType.DOC;
        logTag = "Document";
        documentProvider = new ASDocumentProvider(context);
    }

    /**
     * Rebuilds fileItems and totalSize from scratch. A null or empty provider result leaves both
     * empty, so the item count becomes 0.
     */
    private void loadDocuments() {
        fileItems.clear();
        totalSize = 0;
        List<ASDocumentProvider.ASDocumentInfo> infos = documentProvider.getDocumentList(false);
        if (infos == null || infos.size() == 0) {
            return;
        }

        for (int i = 0; i < infos.size(); i++) {
            if (null != infos.get(i)) {
                String path = infos.get(i).path;
                if (!CommonUtil.isSafePath(path)) {
                    continue;
                }
                // Skips any path with a segment starting with a dot, e.g. "/sdcard/.cache/a.pdf".
                if (path.contains("/.")) {
                    ASlog.debugTagged("DocumentBackupComposer", "path=\"" + path + "\" filter");
                    continue;
                }

                File doc = new File(path);
                if (!doc.canRead()) {
                    continue;
                }

                CPFileItem item = new CPFileItem();
                item.name = infos.get(i).title;
                item.path = path;
                // A provider size of zero or less is stored as 1. For example, an empty file gets
                // item size 1 while totalSize still adds its real length of 0.
                if (infos.get(i).size <= 0) {
                    item.size = 1;
                } else {
                    item.size = infos.get(i).size;
                }

                try {
                    item.modifiedTime = doc.lastModified();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fileItems.add(item);
                totalSize += doc.length();
            }
        }
        ASlog.debugTagged("DocumentBackupComposer", "init mFileItems.size=" + fileItems.size() + ", mAllImageSize=" + totalSize);
    }

    private boolean saveFileInfo() {
        // The restore side picks this file up by the ".json" in its name.
        String infoFilePath = outPath + File.separator + "DocumentInfo.json";
        Gson gson = new Gson();
        String info = gson.toJson(fileItems);
        ASlog.debugMsg("saveFileInfo infoPath=\"" + infoFilePath + "\", info=\"" + info + "\"");
        JsonUtils.writeFileByPath(infoFilePath, info);
        return true;
    }

    @Override
    public int prepareOutputDir() {
        // errorCount holds the item count set by isRemote. Zero items returns 8197 without
        // touching the disk.
        if (errorCount == 0) {
            return 8197;
        }

        // outPath is joined here and below with no separator, so it must end with one for the
        // marker and subfolders to land inside it.
        IRootFile curFile = RootFileWrapper.createRootFile(context, new File(outPath + ".nomedia"));
        boolean result = curFile.createFile();
        if (!result) {
            return 8194;
        }
        sourcePaths.clear();
        for (int i = 0; i < fileItems.size(); i++) {
            sourcePaths.add(fileItems.get(i).path);
        }

        Context appCtx = ApplicationHelper.getContext();
        IRootFile root = RootFileWrapper.createRootFile(appCtx);

        String filePath;
        int successNumber = 0;
        // Cancelling breaks out of the loop, which leaves successNumber below the item count, so
        // the result is 8194 and no JSON is written.
        for (int i = 0; i < sourcePaths.size(); i++) {
            if (cancelled) {
                ASlog.debugTagged("DocumentBackupComposer", "compose canceled");
                break;
            }
            filePath = sourcePaths.get(i);
            if (filePath.contains(".nomedia")) {
                ASlog.errorTagged("DocumentBackupComposer", "filePath nomedia");
                continue;
            }
            if (!CommonUtil.isSafePath(filePath)) {
                continue;
            }
            File srcFile = new File(filePath);
            // The destination is outPath plus the source's parent folder name, e.g.
            // "/sdcard/Download/a.pdf" goes to outPath + "Download/a.pdf". An empty parent name
            // puts the file directly in outPath.
            String parentFolder = getParentFolderName(filePath);
            String dstDir;
            if (!TextUtils.isEmpty(parentFolder)) {
                dstDir = outPath + parentFolder + File.separator;
                File dstDirFile = new File(dstDir);
                if (!dstDirFile.exists()) {
                    // Creates the directory through the root file wrapper when there is an app
                    // context and path two is writable; otherwise it uses ensureDirectory.
                    if (appCtx != null && CommonFunctions.isPathTwoWritable()) {
                        IRootFile dir = RootFileWrapper.createRootFile(appCtx, dstDirFile);
                        dir.mkdirs();
                    } else {
                        CommonFunctions.ensureDirectory(dstDir);
                    }
                }
            } else {
                dstDir = outPath;
            }

            String destFilePath = dstDir + srcFile.getName();
            File dstFile = new File(destFilePath);

            ASlog.debugTagged("DocumentBackupComposer", "backup document start srcFile=" + filePath + ", destPath=" + destFilePath);
            // A clash happens when two sources share a parent name and a file name, e.g.
            // "/sdcard/Download/a.pdf" and "/storage/x/Download/a.pdf". A free destination name is
            // chosen, and the source is renamed to match, keeping its modified time. If the rename
            // returns an unsafe path or the same path, the item is skipped, which forces a 8194
            // result.
            if (dstFile.exists()) {
                ASlog.debugTagged("DocumentBackupComposer", "same name file has existed, destPath=\"" + destFilePath + "\"");
                String newPath = getUniqueFile(dstFile);
                long modifyTime = fileItems.get(i).modifiedTime;
                String newOldPath = renameInFolder(filePath, newPath, modifyTime);
                ASlog.debugTagged("DocumentBackupComposer", "i=" + i + ", oldSrcPath=" + filePath + ", newSrcPath=" + newOldPath);
                if (CommonUtil.isSafePath(newOldPath) && !filePath.equals(newOldPath)) {
                    sourcePaths.set(i, newOldPath);
                    fileItems.get(i).path = newOldPath;

                    dstFile = new File(newPath);
                    srcFile = new File(newOldPath);
                    destFilePath = newPath;
                } else {
                    ASlog.errorTagged("DocumentBackupComposer", "rename failed, skip srcPath=" + filePath);
                    continue;
                }
            }
            if (srcFile.exists()) {
                try {
                    // Tries the root copy first and falls back to a stream copy. Either success
                    // advances progress and stamps the destination with the item's stored modified
                    // time.
                    boolean rootCopied = root.copyFile(srcFile, dstFile);
                    ASlog.debugTagged("DocumentBackupComposer", "compose srcFile=" + srcFile.getPath() + " copyResult=" + rootCopied);
                    if (rootCopied) {
                        incrementProgress();
                        dstFile.setLastModified(fileItems.get(i).modifiedTime);
                        successNumber++;
                    } else {
                        boolean isSucc = Utils.copyFile(srcFile.getPath(), destFilePath);
                        ASlog.debugTagged("DocumentBackupComposer", "compose srcFile=" + srcFile.getPath() + " isSucc=" + isSucc);
                        if (isSucc) {
                            incrementProgress();
                            dstFile.setLastModified(fileItems.get(i).modifiedTime);
                            successNumber++;
                        }
                    }
                } catch (Exception e) {
                    ASlog.errorTagged("DocumentBackupComposer", "compose fail path=\"" + srcFile.getPath() + "\"");
                }
            } else {
                ASlog.errorTagged("DocumentBackupComposer", "srcFile=\"" + srcFile.getPath() + "\" is not exist");
            }
        }

        ASlog.debugTagged("DocumentBackupComposer", "totalNum=" + fileItems.size() + ", successNumber=" + successNumber);
        // Only a complete copy writes the JSON and returns 8193.
        if (successNumber == fileItems.size()) {
            if (saveFileInfo()) {
                return 8193;
            } else {
                ASlog.errorTagged("DocumentBackupComposer", "saveFileInfo failed");
            }
        }
        return 8194;
    }

    /**
     * Must be called before prepareOutputDir. It reloads the documents, stores the item count in
     * errorCount and the byte total in startTime, and always returns true.
     */
    @Override
    public boolean isRemote() {
        errorCount = 0;
        loadDocuments();
        errorCount = fileItems.size();
        startTime = totalSize;
        ASlog.debugTagged("DocumentBackupComposer", "init totalNum=" + errorCount + ", size=" + startTime);
        return true;
    }

    @Override
    public String getSubFolder() {
        return "Document";
    }
}
