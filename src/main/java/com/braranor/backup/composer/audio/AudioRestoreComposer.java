/*
 * Restores audio files from a backup folder laid out by AudioBackupComposer: one subfolder per
 * original parent folder, plus a JSON list of CPFileItem records. isRemote fetches the expected
 * item count into errorCount. prepareOutputDir scans outPath for the JSON file and the subfolders,
 * parses the list and rejects it if its size differs from errorCount. For each backed-up file it
 * looks up the recorded original path by file name and parent folder name and copies the file back
 * there. Directories that cannot be created outside the root path are redirected under rootPath +
 * "/SD", and copied files are handed to MediaScaner2.
 */
package com.braranor.backup.composer.audio;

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

public class AudioRestoreComposer extends Composer {

    /**
     * Subfolder paths found by scanRestoreFolders, each built as outPath + the entry name with no
     * separator added, so outPath is expected to end with one.
     */
    private List<String> restoreFolders = new ArrayList<String>();

    /**
     * CPFileItem list parsed from the backup's JSON file; getDstPathByName searches it for each
     * restored file.
     */
    protected List<CPFileItem> audioItems = null;

    /**
     * Set by scanRestoreFolders; when several names contain ".json", the last one listed wins.
     */
    protected String jsonPath = null;

    public AudioRestoreComposer(Context mContext) {
        super(mContext);
        dataType = DataType.AUDIO;
        logTag = "Audio";
    }

    /**
     * Returns the second-to-last path element, e.g. "/sdcard/Music/a.mp3" splits into "",
     * "sdcard", "Music", "a.mp3" and gives "Music"; a path with no separator yields one element
     * and returns null.
     */
    private String getParentFolderName2(String path) {
        String[] elements = path.split(File.separator);
        if (null == elements || 0 == elements.length) {
            return null;
        }
        if (elements.length > 1) {
            return elements[elements.length - 2];
        }
        return null;
    }

    /**
     * Returns the last path element, e.g. "/sdcard/Music/a.mp3" gives "a.mp3"; String.split drops
     * trailing empty strings, so "/a/b/" gives "b", and "/" gives an empty array and therefore
     * null.
     */
    private String getFileName(String path) {
        String[] elements = path.split(File.separator);
        if (null == elements || 0 == elements.length) {
            return null;
        }
        return elements[elements.length - 1];
    }

    /**
     * Only directories become restore folders; a name containing ".json" is recorded as jsonPath
     * and names containing ".nomedia" are skipped. A missing or unlistable folder makes listFiles
     * return null and leaves restoreFolders empty.
     */
    private void scanRestoreFolders(String originalAudioPath) {
        restoreFolders.clear();
        File audioFolder = new File(originalAudioPath);
        File[] files = audioFolder.listFiles();
        if (files != null) {
            ASlog.debugTagged("AudioRestoreComposer", "getRestoreAudioFolderPath files listFiles:" + files.length);
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                if (name.contains(".json")) {
                    jsonPath = files[i].getPath();
                    ASlog.debugTagged("AudioRestoreComposer", "parseFiles continue jsonPath:" + jsonPath);
                    continue;
                }
                if (name.contains(".nomedia")) {
                    continue;
                }
                if (files[i].isDirectory()) {
                    String folderPath = originalAudioPath + files[i].getName();
                    restoreFolders.add(folderPath);
                }
            }
        }

    }

    /**
     * Returns null when the file cannot be read, when parsing yields null or throws, or when the
     * entry count differs from errorCount set by isRemote; e.g. 12 records against an expected 10
     * rejects the whole list.
     */
    private List<CPFileItem> parseFileItems(String jsonPath) {        
        try {
            String contentString = JsonUtils.readFileByPath(jsonPath);
            ASlog.debugTagged("AudioRestoreComposer", "parseDstPath:" + contentString);
            if (null == contentString) {
                return null;
            }
            List<CPFileItem> localList = new Gson().fromJson(contentString,
                    new TypeToken<List<CPFileItem>>() {
                    }.getType());
            if (null == localList) {
                ASlog.errorTagged("AudioRestoreComposer", "list is null");
                return null;
            } else if (localList.size() != errorCount) {
                ASlog.errorTagged("AudioRestoreComposer", "list.size=" + localList.size() + ", totalNum=" + errorCount);
                return null;

            }
            return localList;

        } catch (Exception e) {
            e.printStackTrace();
            ASlog.errorTagged("AudioRestoreComposer", "parseDstPath Exception");
        }
        return null;
    }

    /**
     * Finds the recorded original path for a backed-up file. A record matches when its file name
     * equals the backup file's name exactly and its parent folder name equals DstFolder ignoring
     * case, e.g. DstFolder "music" and file "a.mp3" match "/sdcard/Music/a.mp3". Records with an
     * empty name or failing isSafePath are skipped; the first match wins, and null means no
     * destination.
     */
    protected String getDstPathByName(String DstFolder, String audioPath) {
        String audioFileName = getFileName(audioPath);
        ASlog.debugTagged("AudioRestoreComposer", "getDstPathByName srcName:" + audioFileName);
        String DstParentPath = null;
        String path = null;
        for (int i = 0; i < audioItems.size(); i++) {
            path = getFileName(audioItems.get(i).path);
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            if (!cn.dradaria.cloud.utils.CommonUtil.isSafePath(audioItems.get(i).path)) {
                continue;
            }
            if (path.equals(audioFileName)) {
                DstParentPath = getParentFolderName2(audioItems.get(i).path);
                if (!TextUtils.isEmpty(DstParentPath)) {
                    if (DstFolder.equalsIgnoreCase(DstParentPath)) {
                        return audioItems.get(i).path;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public int prepareOutputDir() {
        ASlog.debugTagged("AudioRestoreComposer", "compose path:" + outPath);
        // jsonPath and restoreFolders come from this scan; without a JSON file or at least one
        // subfolder there is nothing to map, so 8194 is returned.
        scanRestoreFolders(outPath);
        String srcPath;
        if (restoreFolders.size() == 0 || jsonPath == null) {
            return 8194;
        }
        audioItems = parseFileItems(jsonPath);
        if (audioItems == null) {
            ASlog.errorTagged("AudioRestoreComposer", "fileItems == null");
            return 8194;
        }
        Context localContext = ApplicationHelper.getContext();
        IRootFile root = RootFileWrapper.createRootFile(localContext);
        for (String originalAudioPath : restoreFolders) {
            // Cancellation is checked once per folder, not per file, so every file in the current
            // folder is processed before the next check.
            if (cancelled) {
                ASlog.errorTagged("AudioRestoreComposer", "isCanceled");
                return 8195;
            }
            File folder = new File(originalAudioPath);
            // The subfolder's own name is the parent folder name matched against the records.
            String DstFolder = getFileName(originalAudioPath);
            File[] listFile = folder.listFiles();
            if (listFile != null && listFile.length > 0) {
                for (File file : listFile) {
                    srcPath = file.getPath();
                    String dstPath = getDstPathByName(DstFolder, srcPath);
                    // A file with no matching record is skipped and does not stop the restore,
                    // unlike the copy failures below.
                    if (dstPath == null) {
                        ASlog.errorTagged("AudioRestoreComposer",
                                "audio restore no destination, src path=\"" + srcPath + "\"");
                        continue;
                    }
                    String dstDirPath = Composer.getParentPath(dstPath);
                    PathInfo.checkPath(dstPath);
                    File dstDir = new File(dstDirPath);
                    if (!dstDir.exists()) {
                        boolean mkdirSucc = false;
            			// The root wrapper is used when a context exists and isPathOneWritable
            			// reports true; otherwise plain File.mkdirs is used.
            			if (localContext != null
                    			&& CommonFunctions.isPathOneWritable()) {
            				mkdirSucc = RootFileWrapper.createRootFile(localContext, dstDir).mkdirs();
                        } else {
                    		mkdirSucc = dstDir.mkdirs();
                    	}
                        // If mkdirs fails on a directory outside the root path, the file is
                        // redirected to rootPath + "/SD" followed by the tail of dstDirPath from
                        // com.braranor.httpd.common.utils.CommonUtil.findNthMatchIndex(dstDirPath, "/", 3).
                        if (!mkdirSucc) {
                            ASlog.debugTagged("AudioRestoreComposer", "audio restore mkdirs failed, dstDir=\"" + dstDirPath + "\"");
                            String rootPath = PathInfo.getRootPath(localContext);
                            // A failure inside the root path is not redirected; the whole restore
                            // stops with 8194.
                            if (dstDirPath.contains(rootPath)) {
                                return 8194;
                            }

                            String newDstPath = rootPath + "/SD";
                            String newDstDirPath = newDstPath
                                    + dstDirPath.substring(com.braranor.httpd.common.utils.CommonUtil.findNthMatchIndex(dstDirPath, "/", 3));
                            File newDstDir = new File(newDstDirPath);
                            if (!newDstDir.exists()) {
                                if (!newDstDir.mkdirs()) {
                                    return 8194;
                                }
                            }

                            // The file keeps its name but lands in the redirected directory.
                            dstPath = newDstDir + "/" + new File(dstPath).getName();
                        }
                    }
                    File srcFile = new File(file.getPath());
                    File destFile = new File(dstPath);
                    if (srcFile.exists()) {
                        try {
                            // The root copy is tried first and the Utils stream copy is the
                            // fallback; on success the copy takes the backup file's modification
                            // time. Unlike the backup side, a failure of both copies or any
                            // exception aborts the whole restore with 8194.
                            boolean copyResult = root.copyFile(srcFile, destFile);
            				if (copyResult) {
            					incrementProgress();
                        		destFile.setLastModified(srcFile.lastModified());
            				} else {
								boolean isSucc = Utils.copyFile(file.getPath(), dstPath);
								ASlog.debugTagged("AudioRestoreComposer","audio restore root.copyto=false, copy stream result=" + isSucc);
								if (isSucc) {
									incrementProgress();
									destFile.setLastModified(srcFile.lastModified());
								} else {
									ASlog.errorTagged("AudioRestoreComposer", "image restore copy file failed, src path=\"" + srcFile.getPath() + "\"");
									return 8194;
								}
							}
                            // Each restored file is passed to MediaScaner2 right after it is
                            // copied.
                            MediaScaner2.getInstance().scanRecursive(new File(dstPath));
                        } catch (Exception err) {
                            ASlog.errorTagged("AudioRestoreComposer",
                                    "audio restore failed, src path=\"" + srcFile.getPath() + "\"");
                            return 8194;
                        }

                    } else {
                        ASlog.errorTagged("AudioRestoreComposer",
                                "audio restore srcFile not exists, src path=\"" + srcFile.getPath() + "\"");
                        // A listed file that no longer exists when it is copied also aborts the
                        // restore.
                        return 8194;
                    }
                }
            }
        }

        return 8193;
    }

    @Override
    public String getSubFolder() {
        return "Audio";
    }

    @Override
    public boolean isRemote() {
        // The expected record count comes from CommonFunctions.getBackupItemCount for the audio
        // type and must be set before prepareOutputDir, since parseFileItems compares the JSON
        // list size against it.
        errorCount = CommonFunctions.getBackupItemCount(dataType);
        return true;
    }

    protected MediaScannerConnection.OnScanCompletedListener scanListener = new MediaScannerConnection.OnScanCompletedListener() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            ASlog.debugTagged("AudioRestoreComposer", "onScanCompleted:" + path);
        }
    };
}
