/*
 * Restores images from a backup in which each subfolder of outPath holds .bkp files and a
 * descript.xml naming the original directory. scanSubFolders keeps only the subfolders that have a
 * non-empty descript.xml. prepareOutputDir reads each one's target directory with
 * ManifestInfo.parseMediaPath, strips .bkp from the file names and copies the files there. If the
 * directory cannot be created, it falls back to a location under the internal root.
 */
package com.braranor.backup.composer.picture;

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

public class NubiaImageRestoreComposer extends Composer {
    private static String TAG="NubiaImageRestoreComposer";
    private List<String> subFolders = new ArrayList<>();
    public NubiaImageRestoreComposer(Context c) {
        super(c);
        dataType = DataType.PICS;
        // Sets logTag to "picture", the value getSubFolder returns.
        logTag = getSubFolder();
    }

    /**
     * A missing or empty top-level descript.xml is only logged. Only directories with their own
     * non-empty descript.xml are added.
     */
    public void scanSubFolders(String mPath){
        subFolders.clear();
        File picFolder = new File(mPath);
        File descriptFile =new File(picFolder,"descript.xml");
        if(!descriptFile.exists()||descriptFile.length()<=0){
            ASlog.errorTagged(TAG,"descriptFile is not exist");
        }
        File[] files = picFolder.listFiles();
        if(files!=null) {
            for (int i = 0;i<files.length;i++){
                if (files[i].isDirectory()){
                    File subDescriptFile =new File(files[i],"descript.xml");
                    if(subDescriptFile.exists()&&subDescriptFile.length()>0){
                        subFolders.add(files[i].getPath());
                    }else{
                        ASlog.errorTagged(TAG,"subDescriptFile is not exist");
                    }
                }
            }
        }
    }
    @Override
    public int prepareOutputDir() {
        ASlog.debugTagged(TAG, "compose start");
        // Cancellation is checked here and again for each subfolder, returning 8195.
        if (isCancelled()) {
            ASlog.debugTagged(TAG, "compose cancled");
            return  8195;
        }
        File imageFolder = new File(outPath);
        // outPath must exist and contain at least one entry, otherwise 8194 is returned.
        if (!imageFolder.exists() || (imageFolder.listFiles().length <= 0)) {
            ASlog.errorTagged(TAG, "imageFolder is not exist");
            return 8194;
        }
        scanSubFolders(outPath);
        Context appContext = ApplicationHelper.getContext();
        IRootFile srcFileName = RootFileWrapper.createRootFile(appContext);
        for(String parentPath:subFolders){
            if (isCancelled()) {
                ASlog.errorTagged(TAG, "compose canceled, current folderPath=\"" + parentPath + "\"");
                return 8195;
            }
            File descriptFile =new File(parentPath,"descript.xml");
            // An empty or unsafe target path skips the whole subfolder instead of failing the
            // restore.
            String realPath = ManifestInfo.parseMediaPath(descriptFile);
            if (realPath.isEmpty()) {
                continue;
            }
            if (!cn.dradaria.cloud.utils.CommonUtil.isSafePath(realPath)) {
                ASlog.errorTagged(TAG, "realPath is unsafe, folderPath=\"" + parentPath + "\"");
                continue;
            }
            File outputFolder = new File(realPath);
            File childFolder = new File(parentPath);
            File[] childFiles = childFolder.listFiles();
            if(childFiles!=null&&!(childFiles.length<=0)){
                for(File file:childFiles){
                    String fileName = file.getName();
                    // Only .bkp files are restored, and the name is cut at the last ".bkp".
                    // Example: "IMG_1.jpg.bkp" gives "IMG_1.jpg", and "a.bkp.jpg.bkp" gives "a.bkp.jpg".
                    if(fileName.endsWith(".bkp")) {
                        fileName = fileName.substring(0, fileName.lastIndexOf(".bkp"));
                        String dstPath;
                        // Adds a separator only when realPath lacks one: /sdcard/DCIM/Camera plus
                        // IMG_1.jpg gives /sdcard/DCIM/Camera/IMG_1.jpg.
                        if(realPath.endsWith(File.separator))
                            dstPath = realPath + fileName;
                        else
                            dstPath = realPath + File.separator + fileName;
                        // This check runs per file. After a fallback, outputFolder still does not
                        // exist, so creation and fallback repeat for each later file in the
                        // subfolder.
                        if (!outputFolder.exists()) {
                            boolean createStatus = false;
                            if (appContext != null && CommonFunctions.isPathOneWritable()) {
                                createStatus = RootFileWrapper.createRootFile(appContext, outputFolder).mkdirs();
                            } else {
                                createStatus = outputFolder.mkdirs();
                            }
                            // If creation fails inside the internal root, the restore ends with
                            // 8194. Elsewhere, the path part from findNthMatchIndex(realPath, "/",
                            // 3) is placed under the internal root plus /SD, and dstPath moves
                            // there.
                            if (!createStatus) {
                                String destRootpath = PathInfo.getInternalRootPath(appContext);
                                if (realPath.contains(destRootpath)) {
                                    //说明是内存的路径，没必要进行路径转换
                                    ASlog.errorTagged(TAG, "mkdir fail, dstDirPath=\"" + realPath + "\"");
                                    return 8194;
                                }
                                String newPathReplacePrefix = destRootpath + "/SD";
                                String suffixPath = realPath.substring(com.braranor.httpd.common.utils.CommonUtil.findNthMatchIndex(realPath, "/", 3));
                                String newDstDirPath = newPathReplacePrefix + suffixPath;
                                File newDstDir = new File(newDstDirPath);

                                if (!newDstDir.exists()) {
                                    if (!newDstDir.mkdirs()) {
                                        ASlog.errorTagged(TAG, "newDstDir=\"" + newDstDirPath + "\" mkdir fail");
                                        return 8194;
                                    }
                                }

                                dstPath = newDstDir + "/" + fileName;
                                ASlog.debugTagged(TAG, "newDstPath=\"" + dstPath + "\"");
                            }
                        }
                        File dstFile = new File(dstPath);
                        // The root copy is tried first, then Utils.copyFile. A failed copy, an
                        // exception or a missing source ends the restore with 8194. Each copied
                        // file keeps its .bkp file's modified time, counts toward progress and is
                        // passed to MediaScaner2.
                        if (file.exists()) {
                            try {
                                boolean status = srcFileName.copyFile(file, dstFile);
                                ASlog.debugTagged(TAG, "cmd copy srcPath=\"" + file.getPath() + "\" dstPath=\"" + dstFile.getPath() + "\" result=" + status);
                                if (status) {
                                    incrementProgress();
                                    dstFile.setLastModified(file.lastModified());
                                } else {
                                    boolean copySucceeded = Utils.copyFile(file.getPath(), dstPath);
                                    ASlog.debugTagged(TAG, "copy file stream result=" + copySucceeded);
                                    if (copySucceeded) {
                                        incrementProgress();
                                        dstFile.setLastModified(file.lastModified());
                                    } else {
                                        return 8194;
                                    }
                                }

                                MediaScaner2.getInstance().scanRecursive(new File(dstPath));
                            } catch (Exception e) {
                                ASlog.errorTagged(TAG, "copy file exception, srcPath=\"" + file.getPath() + "\"");
                                return 8194;
                            }
                        } else {
                            ASlog.errorTagged(TAG, "srcFile not exists, srcPath=\"" + file.getPath() + "\"");
                            return 8194;
                        }
                    }else{
                        // Files without the .bkp suffix are ignored.
                        continue;
                    }
                }
            }else{
                continue;
            }
        }
        // Returned after all subfolders are processed. Skipped subfolders and non-.bkp files do
        // not change the result.
        return 8193;
    }

    @Override
    public String getSubFolder() {
        return "picture";
    }
    @Override
    public boolean isRemote() {
        // errorCount takes the item count ManifestInfo reports for this data type.
        errorCount = ManifestInfo.getItemCount(dataType);
        return true;
    }
}
