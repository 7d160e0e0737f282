package com.util;

/**
 * Hides personal text (paths, names) in logs, keeping just enough to tell values apart.
 */
public class StringReplaceUtil {
    /** Keeps the first and last two characters, e.g. "13800001234" gives "13*******34". */
    public static String maskString(String text) {
        if (text == null || text.length() <= 4) {
            return text == null ? null : "****";
        }
        StringBuilder masked = new StringBuilder(text.substring(0, 2));
        for (int i = 2; i < text.length() - 2; i++) {
            masked.append('*');
        }
        return masked.append(text.substring(text.length() - 2)).toString();
    }

    public static String mask(String text) {
        return maskString(text);
    }

    /** Keeps the directories, masks the file name. */
    public static String maskFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return path.substring(0, slash + 1) + maskString(path.substring(slash + 1));
    }
}
