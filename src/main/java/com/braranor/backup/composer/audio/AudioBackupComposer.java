/*
 * Backs up the device's audio files into a folder tree under outPath and records them in a JSON
 * list. isRemote must run first: it asks ASmusicProvider for the music list, keeps readable audio
 * files with a positive size in audioItems, and stores their count in errorCount and their byte
 * total in startTime. prepareOutputDir then creates a .nomedia file and copies each listed file
 * into a subfolder named by getParentFolderName. It resolves name clashes through getUniqueFile
 * and renameInFolder, and writes audioInfo.json only when every item was copied. audioItems and
 * audioPaths are shared between these steps and are rebuilt on each call.
 */
package com.braranor.backup.composer.audio;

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
import com.braranor.share.sdk.provide.ASmusicProvider;
import com.braranor.share.util.FileTypesUtil;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.activity.select.CPFileItem;
import com.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioBackupComposer extends Composer {

    /**
     * Files chosen by loadAudioList and refilled on each isRemote call; prepareOutputDir may
     * rewrite an item's path after a rename, and saveAudioInfo serializes the list as it stands
     * after copying.
     */
    private List<CPFileItem> audioItems;

    private ASmusicProvider musicProvider;

    /**
     * Source paths to copy, rebuilt from audioItems at the start of each prepareOutputDir run; an
     * entry is replaced when a name clash leads to a rename.
     */
    private List<String> audioPaths = new ArrayList<String>();

    /**
     * Sum of item.size over the kept items only, since items with size <= 0 are skipped before the
     * addition; e.g. two files of 3000 and 5000 bytes give 8000, which isRemote copies into
     * startTime.
     */
    private long totalSize = 0;

    public AudioBackupComposer(Context context, String backup_path) {
        super(context);
        this.audioItems = new ArrayList<CPFileItem>();
        setOutPath(backup_path);
        dataType = DataType.AUDIO;
        logTag = "Audio";
        musicProvider = new ASmusicProvider(context);
    }

    /**
     * Rebuilds audioItems; a file is kept only if its path passes isSafePath, it is readable, it
     * is an audio type and its reported size is positive. totalSize is rebuilt with the list.
     */
    private void loadAudioList() {
        audioItems.clear();
        totalSize = 0;
        List<ASmusicProvider.ASmusicInfo> audios = musicProvider.getMusicList(false);
        if (null != audios) {
            for (ASmusicProvider.ASmusicInfo audio : audios) {
                String path = audio.path;
                if (CommonUtil.isSafePath(path) && new File(path).canRead()
                        && FileTypesUtil.isAudioFile(path)) {
                    CPFileItem item = new CPFileItem();
                    item.name = audio.displayName;
                    item.path = path;
                    // A non-positive size from the provider drops the file entirely, so it neither
                    // enters audioItems nor counts toward totalSize.
                    if (audio.size > 0) {
                        item.size = audio.size;
                    } else {
                        ASlog.errorTagged("AudioBackupComposer", "info.size <= 0:\"" + path + "\"");
                        continue;
                    }
                    totalSize += item.size;
                    item.fileType = 1;
                    // The filesystem modification time is stored so that prepareOutputDir can
                    // stamp it on the copy.
                    item.modifiedTime = new File(path).lastModified();
                    audioItems.add(item);
                }
            }
        }
        ASlog.debugMsg("loadAudioList:" + audioItems.size());
    }

    /**
     * Save audio's file doc list.
     */
    private boolean saveAudioInfo() {
        boolean ret = true;
        // Written next to the copied folders; AudioRestoreComposer later takes a file in that
        // folder whose name contains ".json" and parses it back into CPFileItem objects.
        String infoPath = outPath + File.separator + "audioInfo.json";
        // This runs after the copy loop, so paths changed by renames are the ones saved, and
        // restore matches files by these file names and parent folder names.
        String json = new Gson().toJson(audioItems);
        ASlog.debugMsg("saveFileInfo infoPath=\"" + infoPath + "\", info=\"" + json + "\"");
        JsonUtils.writeFileByPath(infoPath, json);
        return ret;
    }

    /**
     * Copies every listed audio file into the backup folder.
     */
    @Override
    public int prepareOutputDir() {
        // nothing to back up
        if (errorCount == 0) {
            return 8197;
        }

        /** add .nomedia file */
        File nomediafilePath = new File(outPath + ".nomedia");
        // The marker is created through the root file wrapper; if creation fails, no audio file is
        // copied and 8194 is returned.
        IRootFile mRootfile = RootFileWrapper.createRootFile(context, nomediafilePath);
        if (!mRootfile.createFile()) {
            return 8194;
        }

        // audioPaths is rebuilt here from audioItems, keeping only paths that pass isSafePath.
        audioPaths.clear();
        for (int i = 0; i < audioItems.size(); i++) {
            if (CommonUtil.isSafePath(audioItems.get(i).path)) {
                audioPaths.add(audioItems.get(i).path);
            }
        }

        int audiosCount = audioPaths.size();
        int successNumber = 0;
        Context localContext = ApplicationHelper.getContext();
        // One root file object serves every copy in the loop.
        IRootFile root = RootFileWrapper.createRootFile(localContext);
        for (int audioPosition = 0; audioPosition < audiosCount; audioPosition++) {
            // Cancellation is checked before each file; breaking out leaves successNumber below
            // audioItems.size(), so the method falls through to 8194 without writing
            // audioInfo.json.
            if (cancelled) {
                ASlog.debugTagged("AudioBackupComposer", "backup cancled position=" + audioPosition);
                break;
            }

            String mAudioPath = audioPaths.get(audioPosition);
            // Paths containing ".nomedia" anywhere are skipped and not counted as successes.
            if (mAudioPath == null || mAudioPath.contains(".nomedia")) {
                ASlog.errorTagged("AudioBackupComposer", "mAudioPath nomedia");
                continue;
            }
            String srcFilePath = mAudioPath;
            if (!CommonUtil.isSafePath(srcFilePath)) {
                continue;
            }
            File srcFile = new File(srcFilePath);
            String filePath = outPath;
            // Files are grouped by parent folder name: with folder name F the destination is
            // outPath + F + separator + the source file name, and with an empty name the file goes
            // straight into outPath.
            String folderName = getParentFolderName(mAudioPath);
            if (!TextUtils.isEmpty(folderName)) {
            	filePath = outPath +  folderName + File.separator;
                File  audioFile= new File(filePath);
                if(!audioFile.exists()) {
                	// The folder is made through the root wrapper when a context exists and
                	// isPathTwoWritable reports true, otherwise through
                	// CommonFunctions.ensureDirectory.
                	if (localContext != null && CommonFunctions.isPathTwoWritable()) {
                		RootFileWrapper.createRootFile(localContext, audioFile).mkdirs();
                	} else {
                    	CommonFunctions.ensureDirectory(filePath);
                	}
                }
            }
            String destFilePath = filePath + srcFile.getName();
            File destFile = new File(destFilePath);
            ASlog.debugTagged("AudioBackupComposer", "backup audio start srcFile=" + srcFilePath + ", destPath=" + destFilePath);
            // On a name clash, renameInFolder returns a source path. When it is safe and differs
            // from the old one, the path list, the item and both File objects switch to it, and the
            // copy goes to the unique destination; otherwise the file is skipped.
            if (destFile.exists()) {
                ASlog.debugTagged("AudioBackupComposer",
                        "same name file has existed, destPath=\"" + destFilePath + "\"");
                String uniqueFilePath = getUniqueFile(destFile);
            	String newSrcPath = renameInFolder(srcFilePath, uniqueFilePath,
            			audioItems.get(audioPosition).modifiedTime);
                ASlog.debugTagged("AudioBackupComposer", "i=" + audioPosition + ", oldSrcPath="
                        + srcFilePath + ", newSrcPath=" + newSrcPath);
                if (CommonUtil.isSafePath(newSrcPath) && !srcFilePath.equals(newSrcPath)) {
                    audioPaths.set(audioPosition, newSrcPath);
                    audioItems.get(audioPosition).path = newSrcPath;
                    destFilePath = uniqueFilePath;
                    destFile = new File(destFilePath);
                    srcFile = new File(newSrcPath);
                } else {
                    ASlog.errorTagged("AudioBackupComposer", "rename failed, skip srcPath=" + srcFilePath);
                    continue;
                }
            }
            if (srcFile.exists()) {
                try {
                    // The root copy is tried first and the Utils stream copy is the fallback; a
                    // file counts as a success only when one of them returns true, and the copy is
                    // then stamped with the modification time recorded in loadAudioList.
                    boolean copyResult = root.copyFile(srcFile, destFile);
                    ASlog.debugTagged("AudioBackupComposer",
                            "compose srcFile=" + srcFile.getPath() + " copyResult=" + copyResult);
                    if (copyResult) {
                        incrementProgress();
                        destFile.setLastModified(audioItems.get(audioPosition).modifiedTime);
                    } else {
                    	boolean isSucc = Utils.copyFile(srcFile.getPath(), destFilePath);
                		ASlog.debugTagged("AudioBackupComposer", "compose srcFile=" + srcFile.getPath() + " isSucc=" + isSucc);
                    	if (isSucc) {
                    		incrementProgress();
                    		destFile.setLastModified(audioItems.get(audioPosition).modifiedTime);
                    	} else {
                    		continue;
                    	}
                    }
                    
					successNumber++;
                } catch (Exception e) {
                    // An exception from either copy is logged and the file is not counted.
                    ASlog.errorTagged("AudioBackupComposer", "backup audio fail " + srcFile.getPath());
                }
            } else {
                ASlog.errorTagged("AudioBackupComposer", "srcFile=\"" + srcFile.getPath() + "\" is not exist");
            }
        }

        ASlog.debugTagged("AudioBackupComposer", "totalNum=" + audioItems.size() + ", successNumber=" + successNumber);
        // A single skipped, cancelled or failed file makes the counts differ, e.g. 9 successes out
        // of 10 items, and the method returns 8194 without saving audioInfo.json.
        if (successNumber == audioItems.size()) {
            if (saveAudioInfo()) {
                return 8193;
            } else {
                ASlog.errorTagged("AudioBackupComposer", "saveFileInfo failed");
            }
        }

        return 8194;
    }

    @Override
    public boolean isRemote() {
        // Loads the list and publishes its size in errorCount and its byte total in startTime;
        // prepareOutputDir reads errorCount and audioItems, so this has to run before it.
        errorCount = 0;
        loadAudioList();
        errorCount = audioItems.size();
        startTime = totalSize;
        return true;
    }

    @Override
    public String getSubFolder() {
        return "Audio";
    }
}
