package cn.dradaria.cloud.storage.common.provider;

import android.mtp.MtpConstants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import cn.dradaria.cloud.storage.common.MediaType;

/**
 * File kinds by name extension: MIME type, MTP format code and the storage MediaType value.
 */
public class MediaFile {
    private static final Map<String, String> MIME_TYPES = new HashMap<>();
    private static final Map<String, Integer> FORMATS = new HashMap<>();

    private static void add(String extension, String mimeType, int format) {
        MIME_TYPES.put(extension, mimeType);
        FORMATS.put(extension, format);
    }

    static {
        add("jpg", "image/jpeg", MtpConstants.FORMAT_EXIF_JPEG);
        add("jpeg", "image/jpeg", MtpConstants.FORMAT_EXIF_JPEG);
        add("png", "image/png", MtpConstants.FORMAT_PNG);
        add("gif", "image/gif", MtpConstants.FORMAT_GIF);
        add("bmp", "image/x-ms-bmp", MtpConstants.FORMAT_BMP);
        add("webp", "image/webp", MtpConstants.FORMAT_UNDEFINED);
        add("heic", "image/heic", MtpConstants.FORMAT_UNDEFINED);
        add("mp3", "audio/mpeg", MtpConstants.FORMAT_MP3);
        add("aac", "audio/aac", MtpConstants.FORMAT_AAC);
        add("amr", "audio/amr", MtpConstants.FORMAT_UNDEFINED_AUDIO);
        add("wav", "audio/x-wav", MtpConstants.FORMAT_WAV);
        add("ogg", "audio/ogg", MtpConstants.FORMAT_OGG);
        add("flac", "audio/flac", MtpConstants.FORMAT_FLAC);
        add("mp4", "video/mp4", MtpConstants.FORMAT_MP4_CONTAINER);
        add("3gp", "video/3gpp", MtpConstants.FORMAT_3GP_CONTAINER);
        add("mkv", "video/x-matroska", MtpConstants.FORMAT_UNDEFINED_VIDEO);
        add("avi", "video/avi", MtpConstants.FORMAT_AVI);
        add("txt", "text/plain", MtpConstants.FORMAT_TEXT);
        add("html", "text/html", MtpConstants.FORMAT_HTML);
        add("pdf", "application/pdf", MtpConstants.FORMAT_UNDEFINED);
        add("doc", "application/msword", MtpConstants.FORMAT_MS_WORD_DOCUMENT);
        add("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", MtpConstants.FORMAT_MS_WORD_DOCUMENT);
        add("xls", "application/vnd.ms-excel", MtpConstants.FORMAT_MS_EXCEL_SPREADSHEET);
        add("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", MtpConstants.FORMAT_MS_EXCEL_SPREADSHEET);
        add("ppt", "application/vnd.ms-powerpoint", MtpConstants.FORMAT_MS_POWERPOINT_PRESENTATION);
        add("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation", MtpConstants.FORMAT_MS_POWERPOINT_PRESENTATION);
        add("vcf", "text/x-vcard", MtpConstants.FORMAT_UNDEFINED);
        add("apk", "application/vnd.android.package-archive", MtpConstants.FORMAT_UNDEFINED);
        add("zip", "application/zip", MtpConstants.FORMAT_UNDEFINED);
        add("rar", "application/x-rar-compressed", MtpConstants.FORMAT_UNDEFINED);
        add("7z", "application/x-7z-compressed", MtpConstants.FORMAT_UNDEFINED);
    }

    private static String extension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? null : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** MIME type by extension, null when unknown. */
    public static String getMimeTypeForFile(String path) {
        String extension = extension(path);
        return extension == null ? null : MIME_TYPES.get(extension);
    }

    /** MTP format code by extension, else by MIME type family. */
    public static int getFormatCode(String path, String mimeType) {
        String extension = extension(path);
        Integer format = extension == null ? null : FORMATS.get(extension);
        if (format != null) {
            return format;
        }
        if (mimeType != null) {
            if (mimeType.startsWith("audio/")) {
                return MtpConstants.FORMAT_UNDEFINED_AUDIO;
            } else if (mimeType.startsWith("video/")) {
                return MtpConstants.FORMAT_UNDEFINED_VIDEO;
            }
        }
        return MtpConstants.FORMAT_UNDEFINED;
    }

    /** The MediaType value of a MIME type. */
    public static int getMediaType(String mimeType) {
        MediaType type = MediaType.UNKNOWN;
        if (mimeType == null) {
            return type.intValue();
        } else if (mimeType.startsWith("image/")) {
            type = MediaType.IMAGE;
        } else if (mimeType.startsWith("audio/")) {
            type = MediaType.AUDIO;
        } else if (mimeType.startsWith("video/")) {
            type = MediaType.VIDEO;
        } else if (mimeType.startsWith("text/") || mimeType.equals("application/pdf") || mimeType.startsWith("application/msword")
                || mimeType.startsWith("application/vnd.ms-") || mimeType.startsWith("application/vnd.openxmlformats")) {
            type = MediaType.DOC;
        } else if (mimeType.equals("application/vnd.android.package-archive")) {
            type = MediaType.APP;
        } else if (mimeType.equals("application/zip") || mimeType.endsWith("rar-compressed") || mimeType.endsWith("7z-compressed")) {
            type = MediaType.ZIP;
        }
        return type.intValue();
    }
}
