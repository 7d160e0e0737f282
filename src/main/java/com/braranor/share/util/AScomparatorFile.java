/*
 * Orders ASfolderProvider.ASfolderInfo entries from one directory listing: entries with a null
 * name come first, then subdirectories, then everything else, each group sorted by name. Whether
 * an entry is a directory is read from the file system on every comparison, by joining its name to
 * the directory given at construction.
 */
package com.braranor.share.util;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.provide.ASfolderProvider;

import java.io.File;
import java.util.Comparator;

/**
 * Declared over Object, so any element that is not an ASfolderInfo throws ClassCastException in
 * compare.
 */
public class AScomparatorFile implements Comparator<Object> {
    private File directory;

    public AScomparatorFile(File dic) {
        ASlog.infoTagged("AScomparatorFile", "AScomparatorFile");
        directory = dic;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        ASfolderProvider.ASfolderInfo info1 = (ASfolderProvider.ASfolderInfo) obj1;
        ASfolderProvider.ASfolderInfo info2 = (ASfolderProvider.ASfolderInfo) obj2;
        if (info1.name == null) {
            return info2.name == null ? 0 : -1;
        }
        if (info2.name == null) {
            return 1;
        }
        File file1 = new File(directory, info1.name);
        File file2 = new File(directory, info2.name);
        // Names compare with String.compareTo, which is case-sensitive by UTF-16 code unit, so
        // "Zeta" sorts before "alpha". A name that does not exist on disk counts as a
        // non-directory.
        if (file1.isDirectory() && file2.isDirectory()) {
            return info1.name.compareTo(info2.name);
        } else if (file1.isDirectory() && !file2.isDirectory()){
            return -1;
        } else if (!file1.isDirectory() && file2.isDirectory()) {
            return 1;
        } else if (!file1.isDirectory() && !file2.isDirectory()) {
            return info1.name.compareTo(info2.name);
        }
        return 0;
    }
}
