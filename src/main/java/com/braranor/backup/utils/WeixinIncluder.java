/*
 * Gathers the backup paths listed in one fixed section of a BackupSdcardPath, keeps only those
 * that exist, and adds them to a CpItem as subfiles. An entry with a <UID> placeholder expands
 * once per 32-character name found under either MicroMsg root on external storage. Paths under the
 * Android/data MicroMsg root are copied into the other root through the root helper and replaced
 * by their copies before being added. isEnabled reads false until setEnabled has been called once.
 */
package com.braranor.backup.utils;

import android.os.Environment;

import com.braranor.rootmgr.IRoot;
import com.braranor.rootmgr.RootWraper;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.SubFile;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

public class WeixinIncluder {
    static private Pattern mmPathPattern;
    static private Pattern mmPathPatternV1 ;
    static private Pattern sdcardPathPattern;
    static long lastScanTime = 0;
    private static boolean enabled = false;
    private static boolean ready = false;

    static private final String sdcardMicroMsgDir;
    static private final String dataMicroMsgDir;

    static {
        mmPathPattern = Pattern.compile("com\\.tencent\\.mm/MicroMsg/([0-9a-fA-F]{32})/?$");
        mmPathPatternV1 = Pattern.compile("com\\.tencent\\.mm/1/MicroMsg/([0-9a-fA-F]{32})/?$");
        sdcardPathPattern = Pattern.compile("/tencent/MicroMsg/[0-9a-f]{32}");
        sdcardMicroMsgDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/";
        dataMicroMsgDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tencent.mm/MicroMsg/";
    }

    private static void addIfExists(String path, HashSet<String> pathset) {
        File f = new File(path);
        if (f.exists()) {
            pathset.add(path);
        }
    }

    /**
     * Migration runs before the null check, so the copies are made even when item is null; each
     * SubFile is built with the flags false and true.
     */
    public static void addWeixinFiles(BackupSdcardPath sbpath, CpItem item) {
        HashSet<String> allPaths = findBackupPaths(sbpath);
        migrateDataPaths(allPaths);
        if (item == null) return;
        for (String s : allPaths) {
            item.addSubFile(new SubFile(s, false, true));
        }
    }

    /**
     * Changes are collected in separate sets because altering pathset while iterating it would
     * throw ConcurrentModificationException. A path made of dataMicroMsgDir plus a relative part
     * ends up in the set as sdcardMicroMsgDir plus that same part.
     */
    public static void migrateDataPaths(HashSet<String> pathset) {
        IRoot root = RootWraper.getRoot(ApplicationHelper.getContext());
        HashSet<String> toAdd = new HashSet<String>();
        HashSet<String> toRemove = new HashSet<String>();
        for (String s : pathset) {
            if (s.startsWith(dataMicroMsgDir)) {
                root.copyPath(s, sdcardMicroMsgDir);
                toRemove.add(s);
                toAdd.add(s.replace(dataMicroMsgDir, sdcardMicroMsgDir));
            }
        }
        pathset.removeAll(toRemove);
        pathset.addAll(toAdd);
    }

    /**
     * A template containing <UID>, with two uid names found, yields up to two paths, and each is
     * kept only if it exists; the set drops duplicates.
     */
    public static HashSet<String> findBackupPaths(BackupSdcardPath sbpath) {
        List<String> weixinPaths = sbpath.getSectionKeys("com.tencent.mm");
        HashSet<String> uids = collectUidDirs();
        HashSet<String> allpaths = new HashSet<String>();
        for (String s : weixinPaths) {
            if (s.contains("<UID>")) {
                for (String ss : uids) {
                    addIfExists(s.replace("<UID>", ss), allpaths);
                }
            } else {
                addIfExists(s, allpaths);
            }
        }
        return allpaths;
    }

    public static HashSet<String> collectUidDirs() {
        HashSet<String> uids = new HashSet<String>();
        addMicroMsgUids(sdcardMicroMsgDir, uids);
        addMicroMsgUids(dataMicroMsgDir, uids);
        return uids;
    }

    /**
     * Takes any entry name exactly 32 characters long, file or directory, without checking its
     * characters; an unreadable or empty directory adds nothing.
     */
    public static void addMicroMsgUids(String rootDir, HashSet<String> uids) {
        File f = new File(rootDir);
        if (f.exists()) {
            String[] ss = f.list();
            if (ss == null || ss.length == 0) return;
            for (String s : ss) {
                if (s.length() == 32) {
                    uids.add(s);
                }
            }
        }
    }

    public static boolean isEnabled() {
        if (!ready) return false;
        return enabled;
    }

    /**
     * Creates the external-storage parent of sdcardMicroMsgDir when missing; a failed mkdirs is
     * not reported.
     */
    public static void ensureSdcardDir() {
        File f = new File(Environment.getExternalStorageDirectory(), "tencent");
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    public static void setEnabled(boolean b) {
        enabled = b;
        ready = true;
    }

}
