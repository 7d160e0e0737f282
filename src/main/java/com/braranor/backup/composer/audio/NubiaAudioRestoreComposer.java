/*
 * Restores audio from a backup whose folders each hold a descript.xml manifest and files ending in
 * ".bkp". isRemote takes the expected item count from ManifestInfo. prepareOutputDir checks that
 * outPath exists and is not empty, and has collectSubFolders gather the subfolders that hold a
 * non-empty descript.xml. It then reads each manifest's original media directory and copies every
 * ".bkp" file back there with the suffix removed. When that directory cannot be created outside
 * the root path, the file goes under rootPath + "/SD" instead; each copy is passed to
 * MediaScaner2, and copy failures end the whole restore.
 */
package com.braranor.backup.composer.audio;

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

public class NubiaAudioRestoreComposer extends Composer {

    private static String TAG = "NubiaAudioRestoreComposer";

    /**
     * Subfolders that hold a non-empty descript.xml, rebuilt by each collectSubFolders call.
     */
    private List<String> subFolderPaths = new ArrayList<String>();

    public NubiaAudioRestoreComposer(Context mContext) {
        super(mContext);
        this.dataType = DataType.AUDIO;
        // logTag takes getSubFolder's value, "audio".
        logTag = getSubFolder();
    }

    /**
     * A missing or empty top-level descript.xml is only logged; each subfolder is judged by its
     * own descript.xml, and entries that are not directories are ignored. A null listing leaves
     * subFolderPaths empty.
     */
    public void collectSubFolders(String backupDir) {
        subFolderPaths.clear();
        File backupDirFile = new File(backupDir);
        File descriptFile = new File(backupDirFile, "descript.xml");
        boolean errorExists = !descriptFile.exists() || descriptFile.length()<=0;
        if (errorExists) {
            ASlog.errorTagged(TAG, "descriptFile is not exist");
        }

        File[] subFolders = backupDirFile.listFiles();
        if (subFolders != null) {
            for (int i = 0; i < subFolders.length; i++) {
                if (subFolders[i].isDirectory()) {
                    File subDescriptFile = new File(subFolders[i], "descript.xml");
                    if (subDescriptFile.exists() && subDescriptFile.length()>0) {
                        subFolderPaths.add(subFolders[i].getPath());
                    } else {
                        ASlog.errorTagged(TAG, "subDescriptFile is not exist");
                    }
                }
            }
        }
    }

    @Override
    public int prepareOutputDir() {
        String srcPath;
        String dstPath;
        ASlog.debugTagged(TAG, "compose start");
        // Cancellation is checked once before starting and again before each subfolder, not
        // between files.
        if (isCancelled()) {
            ASlog.debugTagged(TAG, "compose cancled");
            return 8195;
        }
        File nubiaAudioDirFile = new File(outPath);
        if (!nubiaAudioDirFile.exists()
                || nubiaAudioDirFile.listFiles().length <= 0) {
            ASlog.errorTagged(TAG, "audioFolder is not exist");
            return 8194;
        }
        collectSubFolders(outPath);
        Context localContext = ApplicationHelper.getContext();
        IRootFile root = RootFileWrapper.createRootFile(localContext);
        for (String subDirPath : subFolderPaths) {
            if (isCancelled()) {
                ASlog.errorTagged(TAG, "compose canceled, current folderPath=\"" + subDirPath + "\"");
                return 8195;
            }
            File subDescriptFile = new File(subDirPath, "descript.xml");
            // The manifest names the directory the files came from; an empty result or a path
            // failing isSafePath skips the subfolder.
            String orginMediaDirPath = ManifestInfo.parseMediaPath(subDescriptFile);
            if (orginMediaDirPath.isEmpty()
                    || !cn.dradaria.cloud.utils.CommonUtil.isSafePath(orginMediaDirPath)) {
                continue;
            }
            File audioDirFile = new File(orginMediaDirPath);
            File[] bkpFiles = new File(subDirPath).listFiles();
            if (bkpFiles == null || bkpFiles.length <= 0) {
                continue;
            }
            for (File bkpFile : bkpFiles) {
                // Only names ending in ".bkp" are restored, so the manifest and any other files
                // are passed over.
                if (!bkpFile.getName().endsWith(".bkp")) {
                    continue;
                }
                String bkpFileName = bkpFile.getName();
                // Cuts at the last ".bkp", e.g. "song.mp3.bkp" gives "song.mp3", and "a.bkp.bkp"
                // gives "a.bkp".
                String orginFileName = bkpFileName.substring(0,bkpFileName.lastIndexOf(".bkp"));
                // A separator is added only when the directory lacks one, e.g. "/sdcard/Music" and
                // "song.mp3" give "/sdcard/Music/song.mp3".
                String orginFilePath = (orginMediaDirPath.endsWith(File.separator)) ? (orginMediaDirPath + orginFileName) : (orginMediaDirPath + File.separator + orginFileName);
                // This is checked per file: once the directory has been made, later files skip
                // this block. After a redirect the original directory still does not exist, so the
                // redirect path is worked out again for the next file.
                if (!audioDirFile.exists()) {
                    boolean mkdirSucc = false;
        			if (localContext != null
                			&& CommonFunctions.isPathOneWritable()) {
        				mkdirSucc = RootFileWrapper.createRootFile(localContext, audioDirFile).mkdirs();
                    } else {
                		mkdirSucc = audioDirFile.mkdirs();
                	}

                    if (!mkdirSucc) {
                        String rootPath = PathInfo.getRootPath(localContext);
                        // Inside the root path no redirect is tried and the restore stops.
                        if (orginMediaDirPath.contains(rootPath)) {
                            ASlog.errorTagged(TAG, "mkdir fail, dstDirPath=\""+orginMediaDirPath+"\"");
                            return 8194;
                        }
                        String MediaDirPathTmp = rootPath + "/SD";
                        String MediaDirPathTMPTmp = MediaDirPathTmp
                                + orginMediaDirPath.substring(com.braranor.httpd.common.utils.CommonUtil.findNthMatchIndex(orginMediaDirPath, "/", 3));
                        File audioDirFileTmp = new File(MediaDirPathTMPTmp);
                        if (!audioDirFileTmp.exists()) {
                            if (!audioDirFileTmp.mkdirs()) {
                                ASlog.errorTagged(TAG, "newDstDir=\""+MediaDirPathTMPTmp+"\" mkdir fail");
                                return 8194;
                            }
                        }
                        // The redirected directory is used only for this file's destination.
                        orginFilePath = audioDirFileTmp + "/" + orginFileName;
                        ASlog.debugTagged(TAG, "newDstPath=\"" + orginFilePath + "\"");
                    }
                }
                srcPath = bkpFile.getPath();
                dstPath = orginFilePath;
                File srcFile = new File(srcPath);
                File dstFile = new File(dstPath);
                if (srcFile.exists()) {
                    try {
                        // Root copy first, Utils stream copy as fallback; success sets the copy's
                        // modification time to the .bkp file's, while a double failure or an
                        // exception returns 8194 for the whole restore.
                        boolean copyResult = root.copyFile(srcFile, dstFile);
                		ASlog.debugTagged(TAG,
                    		"cmd copy srcPath=\"" + srcPath + "\" dstPath=\"" + dstFile.getPath() + "\" result=" + copyResult);
    					if (copyResult) {
    						incrementProgress();
    						dstFile.setLastModified(srcFile.lastModified());
                        } else {
							boolean isSucc = Utils.copyFile(srcPath, dstPath);
							ASlog.debugTagged(TAG, "copy file stream result=" + isSucc);
							if (isSucc) {
            					incrementProgress();
            					dstFile.setLastModified(srcFile.lastModified());
							} else {
								return 8194;
							}
						}

                        MediaScaner2.getInstance().scanRecursive(new File(dstPath));
                    } catch (Exception err) {
                        ASlog.errorTagged(TAG, "copy file exception, srcPath=\"" + srcPath+"\"");
                        return 8194;
                    }
                    
                } else {
                    ASlog.errorTagged(TAG, "srcFile not exists, srcPath=\""+srcFile.getPath()+"\"");
                    return 8194;
                }
            }
        }
        return 8193;
    }

    @Override
    public String getSubFolder() {
        return "audio";
    }

    @Override
    public boolean isRemote() {
        // ManifestInfo supplies the expected audio item count; prepareOutputDir in this class does
        // not compare it with the number of files restored.
        errorCount = ManifestInfo.getItemCount(dataType);
        return true;
    }

}
