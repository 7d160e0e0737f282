/*
 * Backs up the device's images. isRemote queries ASpicProvider for image buckets, keeps the
 * readable files with safe paths in fileItems and totals their sizes. prepareOutputDir then copies
 * each file into a folder under outPath named after the file's parent folder. Each copy tries the
 * root file wrapper first and falls back to Utils.copyFile. Only when every listed file is copied
 * is the list, including any renamed source paths, written to ImageInfo.json. isRemote must run
 * first, because prepareOutputDir works only on what it loaded.
 */
package com.braranor.backup.composer.picture;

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
import com.braranor.share.sdk.provide.ASpicProvider;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.activity.select.CPFileItem;
import com.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImageBackupComposer extends Composer {
    /**
     * Images chosen for backup. These entries are serialized to ImageInfo.json, so a path changed
     * during copying is saved in its new form.
     */
    public List<CPFileItem> fileItems = new ArrayList<>();
    /**
     * Built in the same order as fileItems, so index i in both lists refers to the same image.
     */
    private List<String> filePaths = new ArrayList<>();
    private ASpicProvider spicProvider;
    private long totalSize = 0;

    public ImageBackupComposer(Context c, String inPath) {
        super(c);
        this.setBackupPath(inPath);
        dataType = DataType.PICS;

        logTag = "Image";
        spicProvider = ASpicProvider.getInstance();
    }

    /**
     * Rebuilds fileItems and totalSize from scratch by collecting every bucket's images and
     * dropping each entry whose path fails isSafePath or cannot be read. It returns early with an
     * empty list when no buckets or no images are found.
     */
    private void loadImageList() {
        fileItems.clear();
        totalSize = 0;

        spicProvider = ASpicProvider.getInstance();
        List<ASpicProvider.ASpicGroupInfo> groupFileList = spicProvider
                .getImageDirListFiltered(false, false, true);

        if (groupFileList == null || groupFileList.size() == 0) {
            return;
        }

        // 查询所有目录，避免遗漏
        List<ASpicProvider.ASpicInfo> allGroupFileList = new ArrayList<>();
        for (ASpicProvider.ASpicGroupInfo groupInfo : groupFileList) {
            List<ASpicProvider.ASpicInfo> bucketImageList = spicProvider.getBucketImages(groupInfo.bucketId);

            if (bucketImageList != null && bucketImageList.size() > 0) {
                allGroupFileList.addAll(bucketImageList);
            }
        }
        ASlog.debugMsg("doInBackground--allGroupFileList.size=" + allGroupFileList.size());

        // 查询不到直接返回
        if (allGroupFileList.size() == 0) {
            return;
        }

        for (ASpicProvider.ASpicInfo spicInfo : allGroupFileList) {
            if (!CommonUtil.isSafePath(spicInfo.path)) {
                ASlog.errorTagged("ImageBackupComposer", "path exception:" + spicInfo.path);
                continue;
            }
            File file = new File(spicInfo.path);
            if (!file.canRead()) {
                continue;
            }
            CPFileItem item = CPFileItem.fromAsPicInfo(spicInfo);

            fileItems.add(item);
            totalSize += file.length();
        }
        ASlog.debugMsg("ImageBackupComposer--init--mFileItems.size=" + fileItems.size() + ",mAllImageSize=" + totalSize);
    }

    /**
     * The result of writeFileByPath is not checked, so this returns true in every case.
     */
    private boolean saveFileInfo() {
        String infoPath = outPath + File.separator + "ImageInfo.json";

        Gson gson = new Gson();
        String info = gson.toJson(fileItems);
        ASlog.debugMsg("saveFileInfo infoPath=\"" + infoPath + "\", info=\"" + info + "\"");
        JsonUtils.writeFileByPath(infoPath, info);

        return true;
    }

    @Override
    public int prepareOutputDir() {
        // errorCount holds the number of images isRemote loaded. With zero loaded, nothing is
        // copied and 8197 is returned.
        if (this.errorCount == 0) {
            return 8197;
        }

        // The .nomedia file must be created before any copy. If the root file wrapper fails to
        // create it, the backup stops with 8194.
        IRootFile  inputFile = RootFileWrapper.createRootFile(context, new File(outPath + ".nomedia"));
        if (inputFile.createFile() == false) {
            return 8194;
        }

        //备份过程中的传输的图片对象
        filePaths.clear();

        int successNumber = 0;
        String destPath = null;
        File srcFile = null;
        File destFile = null;

        for (int j = 0; j < fileItems.size(); j++) {
            CPFileItem cpFile = fileItems.get(j);
            filePaths.add(cpFile.path);
        }
        File fDstFile = null;
        String filePath = null;

        Context appContext = ApplicationHelper.getContext();
        IRootFile srcFileName = RootFileWrapper.createRootFile(appContext);
        // Each image that is skipped, fails or throws is left out of successNumber, and that count
        // decides the final result.
        for (int i = 0; i < filePaths.size(); i++) {
            ASlog.errorTagged("ImageBackupComposer", "backup image i=" + i);
            filePath = filePaths.get(i);
            // Breaking out on cancel leaves images uncounted, so the final check returns 8194.
            if (cancelled) break;

            if (filePath.contains(".nomedia")) {
                ASlog.errorTagged("ImageBackupComposer", "filePath nomedia");
                continue;
            }
            if (!CommonUtil.isSafePath(filePath)) {
                ASlog.errorTagged("ImageBackupComposer", "filePath is unsafe");
                continue;
            }

            srcFile = new File(filePath);

            // If getParentFolderName yields Camera, the file goes to outPath + "Camera/" + its
            // name. The concatenation assumes outPath ends with a separator. With an empty parent
            // name, the file lands directly in outPath.
            String parentName = getParentFolderName(filePath);
            String newOutPath = outPath;

            if (!TextUtils.isEmpty(parentName)) {

                newOutPath += parentName + File.separator;
                String parentPath = newOutPath;

                fDstFile = new File(newOutPath);
                if (!fDstFile.exists()) {
                    // The folder is created through the root wrapper when a context exists and
                    // isPathTwoWritable holds, and otherwise with ensureDirectory. Neither result
                    // is checked.
                    if (appContext != null && CommonFunctions.isPathTwoWritable()) {
                        RootFileWrapper.createRootFile(appContext, new File(parentPath)).mkdirs();
                    } else {
                        CommonFunctions.ensureDirectory(parentPath);
                    }
                }
            }

            destPath = newOutPath + srcFile.getName();
            destFile = new File(destPath);

            ASlog.debugTagged("ImageBackupComposer", "backup image start srcPath=" + filePath + ", destPath=" + destPath);
            // On a name clash, getUniqueFile supplies a new destination path and renameInFolder
            // returns the source path to use. The copy goes ahead only if that path is safe and
            // differs from the original. Both lists and the File objects then switch to it;
            // otherwise the image is skipped.
            if (destFile.exists()) {
                ASlog.debugTagged("ImageBackupComposer", "same name file has existed, destPath=\"" + destPath + "\"");

                String newDestFilePath = getUniqueFile(destFile);
                String newSrcFilePath = renameInFolder(filePath , newDestFilePath, fileItems.get(i).modifiedTime);

                ASlog.debugTagged("ImageBackupComposer", "i=" + i + ", oldSrcPath=" + filePath + ", newSrcPath=" + newSrcFilePath);

                if (CommonUtil.isSafePath(newSrcFilePath)
                        && !filePath.equals(newSrcFilePath)) {
                    filePaths.set(i, newSrcFilePath);
                    fileItems.get(i).path = newSrcFilePath;

                    destFile = new File(newDestFilePath);
                    destPath = newDestFilePath;
                    srcFile = new File(newSrcFilePath);
                } else {
                    ASlog.errorTagged("ImageBackupComposer", "rename failed, skip srcPath=" + filePath);
                    continue;
                }
            }

            if (srcFile.exists()) {
                try {
                    // Either copy route, on success, advances progress and sets the destination's
                    // modified time from the item's stored modifiedTime.
                    boolean staus = srcFileName.copyFile(srcFile, destFile);
                    ASlog.debugTagged("ImageBackupComposer", "backup image srcPath=\"" + srcFile.getPath() + "\" copyResult=" + staus);
                    if (staus) {
                        incrementProgress();
                        destFile.setLastModified(fileItems.get(i).modifiedTime);
                        // 文件复制往往不会去复制创建时间
                    }else {
                        boolean isSucc = Utils.copyFile(srcFile.getPath(),destPath);

                        ASlog.debugTagged("ImageBackupComposer", "backup image srcPath=\"" + srcFile.getPath() + "\" isSucc=" + isSucc);
                        //copy failed
                        if (!isSucc) {
                            ASlog.debugTagged("ImageBackupComposer", "backup image srcName=\"" + srcFile.getName() + "\" has special symbol");
                            // If the stream copy also fails and the name contains a parenthesis,
                            // the whole backup stops: the event is posted and 8194 returned. Any
                            // other failed file is only skipped.
                            boolean constainSpecial = srcFile.getName().contains(" (")
                                    || srcFile.getName().contains("(") || srcFile.getName().contains(")");
                            if (constainSpecial) {
                                //提示用户修改文件夹
                                EventBus.getDefault().post(new EvtAlertUserModifyFolderName(filePath));
                                return 8194;
                            }else{
                                continue;
                            }

                        }else{
                            //复制成功
                            incrementProgress();
                            destFile.setLastModified(fileItems.get(i).modifiedTime);
                        }
                    }

                    successNumber++;
                } catch (Exception e) {
                    ASlog.errorTagged("ImageBackupComposer", "backup image fail " + srcFile.getPath());
                }
            }else{
                ASlog.errorTagged("ImageBackupComposer", "srcFile=\"" + srcFile.getPath() + "\" is not exist");
            }
        }
        ASlog.debugTagged("ImageBackupComposer", "totalNum=" + fileItems.size() + ", successNumber=" + successNumber);
        // The result is all-or-nothing. For example, with 10 images loaded and 9 copied, 8194 is
        // returned and no JSON is written.
        if (successNumber == fileItems.size()) {
            if (saveFileInfo() == false) {
                ASlog.errorTagged("ImageBackupComposer", "saveFileInfo failed");
                return 8194;
            }
            return 8193;
        }
        return 8194;
    }

    @Override
    public boolean isRemote() {
        // Sets errorCount to the loaded image count and startTime to the byte total.
        // prepareOutputDir later reads errorCount and fileItems.
        errorCount = 0;

        loadImageList();
        if (fileItems != null) {
            errorCount = fileItems.size();
        }
        startTime = totalSize;
        ASlog.debugMsg("ayy0015--ImageBackupComposer--init--totalNum=" + errorCount + ",size=" + startTime);
        return true;
    }

    @Override
    public String getSubFolder() {
        return "Image";
    }
}
