package com.braranor.backup.common;

import java.io.File;

public class CommDefine {

    /** Where the note app keeps its attachments. */
    public static final String ZTE_NOTE_DIR = PathInfo.getStoragePath() + File.separator + "ZTENote";

    public static boolean primaryOption = false;
    public static boolean secondaryOption = false;
    public static boolean ignoreBookmarkKey = false;
    public static boolean ignoreBookmarkFlag = false;
    public static boolean excludeBookmarkKey = false;
    public static boolean excludeBookmarkKeyAlt = false;
}
