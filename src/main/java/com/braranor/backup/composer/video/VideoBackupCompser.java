/*
 * Backs up the videos listed by ASvideoProvider into outPath, grouped by each file's parent folder
 * name, and records their metadata in VideoInfo.json. isRemote must run first. It calls
 * loadVideoInfos to fill fileItems and totalSize, then copies the count into errorCount and the
 * byte total into startTime. prepareOutputDir returns 8197 when errorCount is zero. Otherwise it
 * creates a ".nomedia" file, copies each item, and renames the source when a file of the same name
 * already sits at the destination. It writes the JSON and returns 8193 only when every item was
 * copied; otherwise it returns 8194.
 */
package com.braranor.backup.composer.video;

import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;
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
import com.braranor.share.sdk.provide.ASvideoProvider;
import com.braranor.share.util.FileTypesUtil;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.activity.select.CPFileItem;
import com.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoBackupCompser extends Composer {

    /**
     * fileItems is the list that saveFileInfo serializes, and its paths can be rewritten during
     * prepareOutputDir after a rename.
     */
    public List<CPFileItem> fileItems = new ArrayList<>();
    private List<String> filePaths = new ArrayList<>();
    private long totalSize = 0;

    private ASvideoProvider provider;

    public VideoBackupCompser(Context context, String localBackupPath) {
        super(context);
        setBackupPath(localBackupPath);
        dataType = DataType.VIDEO;
        logTag = "Video";
        provider = ASvideoProvider.getInstance();
    }

    /**
     * Rebuilds fileItems and totalSize from provider.getVideoList(false). Entries are dropped when
     * they are null, have an empty path, fail isSafePath, cannot be read, or are not recognized by
     * FileTypesUtil.isVideoFile.
     */
    private void loadVideoInfos() {
        fileItems.clear();
        totalSize = 0;
        provider =  ASvideoProvider.getInstance();
        List<ASvideoProvider.ASVideoInfo> list = provider.getVideoList(false);
        List<ASvideoProvider.ASVideoInfo> fileList = new ArrayList<>();
        fileList.addAll(list);
        if (fileList.size() == 0) {
            return;
        }
        for (int i = 0; i < fileList.size(); i++) {
            if (null != fileList.get(i)) {
                String path = fileList.get(i).path;
                if (TextUtils.isEmpty(path)) continue;
                if(!CommonUtil.isSafePath(path)){
                    ASlog.errorTagged("VideoBackupCompser", "path exception:"+path);
                    continue;
                }

                File file = new File(path);
                if (!file.canRead()) continue;

                CPFileItem item = new CPFileItem();
                item.name = fileList.get(i).displayName;
                item.path = path;
                // A reported size of zero or less is stored as 1. For example, a provider size of
                // 0 gives item.size 1, while totalSize still adds the real file.length().
                if (fileList.get(i).size <= 0) {
                    item.size = 1;
                } else {
                    item.size = fileList.get(i).size;
                }

                try {
                    item.modifiedTime = file.lastModified();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                item.mimeType = fileList.get(i).mimeType;
                // The uri is built from the internal video content URI and the provider's id.
                item.uri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.INTERNAL_CONTENT_URI,
                        fileList.get(i).id).toString();
                if (FileTypesUtil.isVideoFile(fileList.get(i).path)) {
                    fileItems.add(item);
                    // Added only for items accepted by isVideoFile.
                    totalSize+=file.length();
                }
            }

        }
        ASlog.debugMsg("dbg0021--VideoBackupComposer--init--mFileItems.size="+fileItems.size()+",mAllImageSize="+totalSize);
    }

    /**
     * Serializes all fileItems, including any paths changed by renameInFolder, to VideoInfo.json
     * under outPath. It returns true whatever writeFileByPath does.
     */
    private boolean saveFileInfo() {

        String infoPath = outPath + File.separator + "VideoInfo.json";
        String inoStr = new Gson().toJson(fileItems);
        ASlog.debugMsg("saveFileInfo infoPath=\""+ infoPath + "\", info=\"" + inoStr + "\"");
        JsonUtils.writeFileByPath(infoPath, inoStr);
        return true;
    }

    @Override
    public int prepareOutputDir() {
        if (errorCount == 0) {
            return 8197;
        }

        // The path is built by plain concatenation. With an outPath of "/b/Video/" the marker is
        // "/b/Video/.nomedia", and files go under "/b/Video/<folder>/".
        String noPath = outPath + ".nomedia";
        File file = new File(noPath);
        if (!RootFileWrapper.createRootFile(this.context, file).createFile()) {
            return 8194;
        }

        // filePaths is a parallel copy of the item paths, so index i matches fileItems.get(i) all
        // through the loop below.
        filePaths.clear();
        for (int i = 0; i < fileItems.size(); i++) {
            filePaths.add(fileItems.get(i).path);
        }

        int success = 0;
        Context context = ApplicationHelper.getAppContext();
        IRootFile root = RootFileWrapper.createRootFile(context);
        for (int i = 0; i < filePaths.size(); i++) {
            // A cancel ends the loop early, and the items left uncopied then make the result 8194.
            if (cancelled) {
                ASlog.debugTagged("VideoBackupCompser", "compose canceled");
                break;
            }

            String filePath = filePaths.get(i);
            if (filePath.contains(".nomedia")) {
                ASlog.errorTagged("VideoBackupCompser", "filePath nomedia");
                continue;
            }
            if(!CommonUtil.isSafePath(filePath)) {
                continue;
            }
            File srcFile = new File(filePath);
            String dstPath = null;
            String original_path = null;

            // When getParentFolderName gives a non-empty name, the file goes into a subfolder of
            // that name, e.g. "Camera" gives outPath + "Camera/" + fileName. Otherwise it goes
            // straight into outPath.
            original_path = getParentFolderName(filePath);
            dstPath = outPath;

            String dstDirPath = dstPath;
            if (!TextUtils.isEmpty(original_path)) {
                dstDirPath = dstPath + original_path + File.separator;
                File dstDir = new File(dstDirPath);
                if (!dstDir.exists()) {
                    // The directory is made through the root wrapper when a context exists and
                    // isPathTwoWritable is true; otherwise ensureDirectory is used. Neither result
                    // is checked here.
                    if (context != null && CommonFunctions.isPathTwoWritable()) {
                        RootFileWrapper.createRootFile(context, new File(dstDirPath)).mkdirs();
                    } else {
                        CommonFunctions.ensureDirectory(dstDirPath);
                    }
                }
            }

            String fileName = srcFile.getName();
            dstPath = dstDirPath + fileName;

            if(!CommonUtil.isSafePath(dstPath)) {
                continue;
            }
            File dstFile = new File(dstPath);
            ASlog.debugTagged("VideoBackupCompser", "backup video start srcFile=" + filePath + ", destPath=" + dstPath);
            if (dstFile.exists()) {
                ASlog.debugTagged("VideoBackupCompser", "same name file has existed, destPath=\"" + dstPath + "\"");
                // On a name clash, getUniqueFile gives a new destination, and renameInFolder
                // receives the source path, that destination and the item's modifiedTime. The
                // item's paths are updated only when the returned path is safe and differs from
                // the old one; otherwise the item is skipped.
                String uniquePath = getUniqueFile(dstFile);
                String oldSrcPath = filePath;
                filePath = renameInFolder(filePath, uniquePath, fileItems.get(i).modifiedTime);
                ASlog.debugTagged("VideoBackupCompser", "i=" + i + ", oldSrcPath=" + oldSrcPath + ", newSrcPath=" + filePath);
                if (CommonUtil.isSafePath(filePath) && !oldSrcPath.equals(filePath)) {
                    //filePaths 原来存的地址，现改为新的地址
                    filePaths.set(i, filePath);
                    fileItems.get(i).path = filePath;

                    srcFile = new File(filePath);
                    dstFile = new File(uniquePath);
                    dstPath = uniquePath;
                } else {
                    ASlog.errorTagged("VideoBackupCompser", "rename failed, skip srcPath=" + oldSrcPath);
                    continue;
                }
            }

            if (!srcFile.exists()) {
                ASlog.errorTagged("VideoBackupCompser", "srcFile=\"" + srcFile.getPath() + "\" is not exist");
                continue;
            }

            try {
                boolean copyResult = false;
                // root.copyFile is tried first and Utils.copyFile second. On success the
                // destination gets the modifiedTime recorded at load time. An exception is logged
                // and counts as a failure without stopping the loop.
                copyResult = root.copyFile(srcFile, dstFile);
                ASlog.debugTagged("VideoBackupCompser", "compose srcFile=" + srcFile.getPath() + " copyResult=" + copyResult);
                if (!copyResult) {
                    boolean isSucc = Utils.copyFile(srcFile.getPath(), dstPath);
                    ASlog.debugTagged("VideoBackupCompser", "compose srcFile=" + srcFile.getPath() + " isSucc=" + isSucc);
                    if(isSucc) {
                        incrementProgress();
                        dstFile.setLastModified(fileItems.get(i).modifiedTime);
                    } else {
                        continue;
                    }
                } else {
                    incrementProgress();
                    dstFile.setLastModified(fileItems.get(i).modifiedTime);
                }
                success++;
            } catch (Exception e) {
                ASlog.errorTagged("VideoBackupCompser", "compose fail path=\"" + srcFile.getPath() + "\"");
            }
        }

        ASlog.debugTagged("VideoBackupCompser", "totalNum="+fileItems.size()+", successNumber="+success);

        // success counts only copied items, so a single skipped, failed or cancelled item means
        // the JSON is not written.
        if (success == fileItems.size()) {
            if (!saveFileInfo()) {
                ASlog.errorTagged("VideoBackupCompser", "saveFileInfo failed");
                return 8194;
            }
            return 8193;
        }

        return 8194;
    }

    @Override
    public boolean isRemote() {
        // errorCount is cleared before loading and then set from the rebuilt list.
        errorCount = 0;
        loadVideoInfos();
        errorCount = fileItems.size();
        startTime = totalSize;
        ASlog.debugMsg("dbg0021--VideoBackupCompser--init--totalNum="+errorCount+",size="+startTime);
        return true;
    }

    @Override
    public String getSubFolder() {
        return "Video";
    }
}
