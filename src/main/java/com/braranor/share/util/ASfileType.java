/*
 * Reduces a file name or extension to a small integer code that
 * ASbitmapFactory.displayFileThumbnail uses to pick a thumbnail. getFileTypeCode first checks a
 * few extensions by hand, then FileTypesUtil's document list. Only after that does it ask
 * Android's MimeTypeMap for a MIME type and map that to a FileTypesUtil id band; 0 means null or
 * unknown.
 */
package com.braranor.share.util;

import android.webkit.MimeTypeMap;

import com.braranor.log.ASlog;

public class ASfileType {
    public ASfileType() {
        ASlog.infoTagged("ASfileType", "ASfileType");
    }

    public static int getFileTypeCodeByName(String filename) {
        String extension = getFileExtension(filename);
        return getFileTypeCode(extension);
    }

    public static int getFileTypeCode(String extension) {
        if (extension == null) {
            return 0;
        }

        if ("vcf".equalsIgnoreCase(extension))
            return 1;

        if ("vcs".equalsIgnoreCase(extension))
            return 5;

        if ("apk".equalsIgnoreCase(extension))
            return 6;

        // The explicit checks run before the document and MIME lookups, so they win: "apk" is
        // always 6 and "avi" always 4.
        if ("VOB".equalsIgnoreCase(extension) || "avi".equalsIgnoreCase(extension))
            return 4;

        if ("aac".equalsIgnoreCase(extension))
            return 2;
        // Document matching is by substring, so "txt" and "html" return 10 and never reach the
        // MIME path.
        if (FileTypesUtil.isDocumentFile(extension)) {
            return 10;
        }

        String mimeType = getMimeType(extension);
        // An extension MimeTypeMap does not know, or a MIME type FileTypesUtil never registered,
        // yields id 0. That id fails every band test, so the method returns 0.
        int id = (mimeType != null) ? FileTypesUtil.getFileTypeIdByMime(mimeType) : 0;
        if (FileTypesUtil.isImageType(id)) {
            return 3;
        }else if (FileTypesUtil.isAudioType(id)) {
            return 2;
        }else if (FileTypesUtil.isVideoType(id)) {
            return 4;
        }else if (FileTypesUtil.isArchiveType(id)) {
            return 8;
        }
        return 0;
    }

    public static String getFileExtension(String path) {
        if (path == null) {
            return null;
        }

        String extension = null;

        // The name is cut after the last slash only when that slash is neither first nor last, and
        // the extension is whatever follows the last dot. For example, "/sdcard/a.b.txt" gives
        // "txt", while ".nomedia" and "a." give null because the dot is first or last.
        int lastDot = path.lastIndexOf("/");
        if (lastDot > 0 && lastDot < path.length() - 1) {
            path = path.substring(lastDot + 1);
        }

        lastDot = path.lastIndexOf(".");
        if (lastDot > 0 && lastDot < path.length() - 1) {
            extension = path.substring(lastDot + 1);
        }

        return extension;
    }

    public static String getMimeType(String extension) {
        if (extension == null) {
            return null;
        }
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // Lowercasing means "JPG" and "jpg" ask MimeTypeMap for the same entry.
        return mime.getMimeTypeFromExtension(extension.toLowerCase());
    }
}
