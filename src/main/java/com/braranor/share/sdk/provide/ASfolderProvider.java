/*
 * Lists folder contents for a file browser. listFolders either returns the storage roots for the
 * virtual ROOT_STO_PATH node or lists the non-hidden children of a real directory, sorted with
 * AScomparatorFile; isRootPath lets callers recognise the virtual node. Entries directly under "/"
 * also get a modification time and skip empty files. Entries elsewhere carry only a name and a
 * path built from the parent string.
 */
package com.braranor.share.sdk.provide;

import android.text.format.DateFormat;

import com.braranor.base.R;
import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.share.util.AScomparatorFile;
import com.braranor.util.ApplicationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ASfolderProvider {

    public class ASfolderInfo {
        public String name;
        public String path;
        public String modifiedTime;
    }

    /**
     * Yields up to two entries, internal storage first and the removable card second, each renamed
     * to its localized label in place of the folder name; a null path from ASlocalInfo leaves that
     * entry out.
     */
    private List<ASfolderInfo> getRootFolders() {
        List<ASfolderInfo> infoList = new ArrayList<>();
        String sdCardPath = ASlocalInfo.getExternalPath(); //返回主内置内存路径
        String externalSDPath = ASlocalInfo.getRemovableStoragePath();

        String storage = "";
        if (sdCardPath != null) {
            File sdCardFile = new File(sdCardPath);
            ASfolderInfo info = buildFolderInfo(sdCardFile);
            storage = ApplicationHelper.getContext().getString(R.string.zas_fm_phone);
            info.name = storage;
            infoList.add(info);
        }

        if (externalSDPath != null) {
            File extFile = new File(externalSDPath);
            ASfolderInfo info = buildFolderInfo(extFile);
            storage = ApplicationHelper.getContext().getString(R.string.zas_fm_sd);
            info.name = storage;
            infoList.add(info);
        }

        return infoList;
    }

    private ASfolderInfo buildFolderInfo(File file) {
        ASfolderInfo info = new ASfolderInfo();

        info.modifiedTime = DateFormat.format("yyyy-MM-dd kk:mm:ss" ,new Date(file.lastModified())).toString();
        info.path = file.getAbsolutePath();
        info.name = file.getName();

        return info;
    }

    /**
     * Directories pass, regular files pass only when non-empty, and anything that is neither also
     * passes.
     */
    private boolean shouldListFile(File file) {
        if (file.isDirectory()) {
            return true;
        }

        return (!file.isFile() || file.length() != 0);
    }

    /**
     * Joins with "/" rather than using the file's own path, so a parent given as "/sdcard" yields
     * "/sdcard/Music"; modifiedTime stays null.
     */
    private ASfolderInfo buildChildFolderInfo(File file, String parent) {
        ASfolderInfo info = new ASfolderInfo();

        info.name = file.getName();

        info.path = parent + "/" + info.name;

        return info;
    }

    /**
     * Returns null for a null path; an unreadable or missing directory makes listFiles return
     * null, so the result is an empty list.
     */
    public List<ASfolderInfo> listFolders(String path) {
        if (path == null) {
            return null;
        }

        List list = new ArrayList<>();

        // The virtual node is checked before any File is made, and its result is returned
        // unsorted.
        if (path.equals(ROOT_STO_PATH)) {
            return getRootFolders();
        }

        File dir = new File(path);

        boolean isRootDir = dir.getAbsolutePath().equals(File.separator);

        File[] files = dir.listFiles();

        if (files != null) {
            // Entries under "/" carry the absolute path in path and the bare name in name.
            if (isRootDir) {//root
                ASlog.infoTagged(TAG, "isRootDir:true");

                for (File f : files) {
                    if (!f.isHidden()) {
                        if(!shouldListFile(f)) {
                            continue;
                        }

                        ASfolderInfo info = new ASfolderInfo();
                        info.modifiedTime = DateFormat.format("yyyy-MM-dd kk:mm:ss" ,new Date(f.lastModified())).toString();
                        info.path = f.getAbsolutePath();
                        info.name = f.getName();
                        list.add(info);
                    }
                }
            } else {
                for (int i=1; i<files.length+1; i++) {
                    File f = files[i-1];
                    if (!f.isHidden()) {
                        ASfolderInfo info = buildChildFolderInfo(f, path);
                        list.add(info);
                    }
                }
            }
        }

        // Both listing branches are sorted here, with the listed directory passed to
        // AScomparatorFile.
        Collections.sort(list, new AScomparatorFile(dir));

        return list;
    }

    private static final String TAG = "ASfolderProvider";
    /**
     * Marker string, not a real path, that listFolders maps to the storage roots.
     */
    private static final String ROOT_STO_PATH = "ROOT_STO_PATH";//虚拟节点 用于获取sdcard 外置内存
    public static boolean isRootPath(String path) {
        return ROOT_STO_PATH.equals(path);
    }
}
