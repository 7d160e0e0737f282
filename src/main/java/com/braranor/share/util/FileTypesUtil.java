/*
 * Builds static lookup tables once, at class load: extension to MediaFileType, MIME type to
 * numeric id, and a list of document extension fragments. The ids fall into the bands that the
 * is*Type methods test: audio 1–14 plus 21, video 21–28, image 31–36, archive 65. Playlist, text
 * and other application ids are registered but fall in no band. ASfileType relies on
 * getFileTypeIdByMime, the band tests and isDocumentFile, while the path helpers uppercase the
 * suffix to match the uppercase keys.
 */
package com.braranor.share.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Provides list of common media file extensions and their associated meta-data.
 */

public class FileTypesUtil {
    /**
     * Keys are uppercase extensions without the dot, and a repeated key replaces the earlier
     * entry.
     */
    private static HashMap<String, MediaFileType> extensionTypeMap =
            new HashMap<String, MediaFileType>();
    /**
     * Several extensions share one MIME type, and later registrations overwrite earlier ones, so
     * the last id registered is the one kept. For example, "video/mp4" ends as 22 (M4V),
     * "application/octet-stream" as 68 (APK) and "text/plain" as 56.
     */
    private static HashMap<String, Integer> mimeTypeIdMap =
            new HashMap<String, Integer>();

    /**
     * Holds lowercase fragments that are tested with contains, not exact extensions.
     */
    private static List<String> documentExtensions = new ArrayList<String>();

    /**
     * Contains details about a type of media files.
     */
    public static class MediaFileType {
        public int fileTypeId;
        String mimeType;

        MediaFileType(int fileTypeId, String mimeType) {
            this.fileTypeId = fileTypeId;
            this.mimeType = mimeType;
        }
    }

    /**
     * Every shown call comes from the static initialiser, which the JVM runs once before any other
     * use of the class.
     */
    static void registerMediaType(String extension, int fileTypeId, String mimeType) {
        extensionTypeMap.put(extension, new MediaFileType(fileTypeId, mimeType));
        mimeTypeIdMap.put(mimeType, new Integer(fileTypeId));
    }

    public static MediaFileType getMediaFileType(String path) {
        if (path == null) {
            return null;
        }

        // Everything after the last dot is uppercased and looked up, so "song.mp3" gives the MP3
        // entry. "a.tar.gz" gives null because "GZ" is not a key, and so does "dir.v1/file",
        // because the suffix becomes "V1/FILE".
        int lastDot = path.lastIndexOf(".");
        if (lastDot < 0)
            return null;
        return extensionTypeMap.get(path.substring(lastDot + 1).toUpperCase());
    }

    public static int getFileTypeIdByMime(String mimeType) {
        Integer value = mimeTypeIdMap.get(mimeType);
        // An unregistered MIME type maps to 0, which lies outside every band.
        return (value == null ? 0 : value);
    }

    public static boolean isAudioFile(String path) {
        MediaFileType rtn = getMediaFileType(path);
        return rtn != null ? isAudioType(rtn.fileTypeId) : false;
    }

    public static boolean isDocumentFile(String fileExt) {
        if (fileExt != null) {
            for (String docExt : documentExtensions) {
                // The fragment need only occur somewhere in the lowercased extension, so "DOCX",
                // "xhtml" and "epub3" all count as documents.
                if (fileExt.toLowerCase().contains(docExt)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isVideoFile(String path) {
        MediaFileType rtn = getMediaFileType(path);
        return rtn != null ? isVideoType(rtn.fileTypeId) : false;
    }

    public static boolean isAudioType(int fileType) {
        // The first range includes 9 and 10 (FLAC, APE). Because 21 is also inside the video band,
        // an id of 21 satisfies both isAudioType and isVideoType.
        return (fileType >= 1 &&
                fileType <= 11)
                || (fileType >= 12
                && fileType <= 14)
                || fileType == 21;
    }

    public static boolean isImageType(int fileType) {
        return fileType >= 31
                && fileType <= 36;
    }

    public static boolean isVideoType(int fileType) {
        return fileType >= 21
                && fileType <= 28;
    }

    public static boolean isArchiveType(int fileType) {
        return fileType == 65;
    }

    /**
     * Comma-separated list of all registered extensions
     */
    public static String extensionList = "";

    static {
        registerMediaType("MP3", 1, "audio/mpeg");
        registerMediaType("M4A", 2, "audio/mp4");
        registerMediaType("WAV", 3, "audio/x-wav");
        registerMediaType("AMR", 4, "audio/amr");
        registerMediaType("AWB", 5, "audio/amr-wb");
        registerMediaType("WMA", 6, "audio/x-ms-wma");
        registerMediaType("AAC", 7, "audio/aac");
        registerMediaType("OGG", 8, "application/ogg");
        registerMediaType("3GA", 11, "audio/3gpp");
        registerMediaType("MID", 12, "audio/midi");
        registerMediaType("XMF", 12, "audio/midi");
        registerMediaType("RTTTL", 12, "audio/midi");
        registerMediaType("MIDI", 12, "audio/midi");
        registerMediaType("SMF", 13, "audio/sp-midi");
        registerMediaType("IMY", 14, "audio/imelody");
        registerMediaType("MP4", 21, "video/mp4");
        registerMediaType("M4V", 22, "video/mp4");
        registerMediaType("3GP", 23, "video/3gpp");
        registerMediaType("3GPP", 23, "video/3gpp");
        registerMediaType("3G2", 24, "video/3gpp2");
        registerMediaType("3GPP2", 24, "video/3gpp2");
        registerMediaType("WMV", 25, "video/x-ms-wmv");
        registerMediaType("MKV", 26, "video/x-matroska");
        registerMediaType("AVI", 27, "video/avi");
        registerMediaType("MOV", 28, "video/mov");

        registerMediaType("JPG", 31, "image/jpeg");
        registerMediaType("JPEG", 31, "image/jpeg");
        registerMediaType("GIF", 32, "image/gif");
        registerMediaType("PNG", 33, "image/png");
        registerMediaType("BMP", 34, "image/x-ms-bmp");
        registerMediaType("WBMP", 35, "image/vnd.wap.wbmp");
        registerMediaType("WEBP", 36, "image/webp");

        registerMediaType("M3U", 41, "audio/x-mpegurl");
        registerMediaType("PLS", 42, "audio/x-scpls");
        registerMediaType("WPL", 43, "application/vnd.ms-wpl");

        registerMediaType("CSS", 51, "text/css");
        registerMediaType("HTM", 52, "text/html");
        registerMediaType("HTML", 52, "text/html");
        registerMediaType("XML", 54, "text/xml");
        registerMediaType("TXT", 55, "text/plain");
        registerMediaType("ASC", 56, "text/plain");

        registerMediaType("SWF", 61, "application/x-shockwave-flash");
        registerMediaType("JS", 62, "application/javascript");
        registerMediaType("PDF", 63, "application/pdf");
        registerMediaType("DOC", 64, "application/msword");
        registerMediaType("ZIP", 65, "application/zip");
        registerMediaType("EXE", 66, "application/octet-stream");
        registerMediaType("FILE_TYPE_CLASS", 67, "application/octet-stream");
        registerMediaType("APK", 68, "application/octet-stream");

        registerMediaType("FLAC", 9, "audio/flac");
        registerMediaType("APE", 10, "audio/ape");
        registerMediaType("RM", 1, "audio/x-pn-realaudio");
        registerMediaType("AU", 1, "audio/basic");

        // The order of these entries does not affect isDocumentFile, since any single match
        // returns true.
        documentExtensions.add("doc");
        documentExtensions.add("xls");
        documentExtensions.add("ppt");
        documentExtensions.add("txt");
        documentExtensions.add("docx");
        documentExtensions.add("pdf");
        documentExtensions.add("pptx");
        documentExtensions.add("xlsx");
        documentExtensions.add("chm");
        documentExtensions.add("umd");
        documentExtensions.add("epub");
        documentExtensions.add("htm");
        documentExtensions.add("html");
        documentExtensions.add("rtf");
        documentExtensions.add("wml");
        documentExtensions.add("webarchivexml");

        StringBuilder builder = new StringBuilder();
        // Iterates a HashMap key set, so the order of the extensions is unspecified. A comma goes
        // before every key except the first, leaving no leading or trailing comma.
        for (String ext : extensionTypeMap.keySet()) {
            if (builder.length() > 0)
                builder.append(',');
            builder.append(ext);
        }
        // Built after every registerMediaType call, so it covers all extension keys registered
        // here.
        extensionList = builder.toString();

    };

}
