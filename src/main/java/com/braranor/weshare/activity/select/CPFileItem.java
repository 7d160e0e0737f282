/*
 * Serializable list item describing a picture file, built from the picture provider's info by
 * fromAsPicInfo. The factory converts second-based date strings to milliseconds and derives the
 * start of the creation day in the default time zone. It falls back to the file's own timestamp
 * when the modified time is missing, then sets a file URI and fileType 1. The remaining public
 * fields are left for callers to fill.
 */
package com.braranor.weshare.activity.select;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.provide.ASpicProvider;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class CPFileItem implements Serializable {

    private static String logTag = CPFileItem.class.getSimpleName();

    public static CPFileItem fromAsPicInfo(ASpicProvider.ASpicInfo info) {
        CPFileItem fileItem = new CPFileItem();
        fileItem.name = info.displayName;
        fileItem.path = info.path;
        // dateAdded is in seconds, so 1700000000 becomes 1700000000000 ms; it sits outside any
        // try, so a non-numeric value propagates out of the factory.
        fileItem.createdTime = Long.parseLong(info.dateAdded) * 1000;

        try {
            // dateTaken is already in milliseconds.
            fileItem.takenTime = info.dateTaken;
        } catch (NumberFormatException ex) {
            ASlog.error(logTag, ex.getMessage());
        }

        // Formatting and then parsing with a date-only pattern truncates to local midnight: a
        // creation time of 15:30 on some day yields that day's 00:00 in the default zone, and
        // dateString keeps the formatted text.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = formatter.format(new Date(fileItem.createdTime));
        try {
            fileItem.dayTime = formatter.parse(dateStr).getTime();
            fileItem.dateString = dateStr;
        } catch (ParseException ex) {
            ASlog.error(logTag, ex.getMessage());
        }

        try {
            fileItem.modifiedTime = Long.parseLong(info.dateModified) * 1000;
        } catch (NumberFormatException ex) {
            ASlog.error(logTag, ex.getMessage());
        }
        // A "0" string or a failed parse leaves zero, which triggers the fallback;
        // File.lastModified itself returns 0 for a missing file.
        if (fileItem.modifiedTime == 0) {
            try {
                fileItem.modifiedTime = new File(info.path).lastModified();
            } catch (Exception e) {
                ASlog.error(logTag, e.getMessage());
            }
        }

        // The path is appended unchanged, with no escaping.
        fileItem.uri = "file://" + info.path;
        fileItem.size = info.size;
        fileItem.fileType = 1;
        return fileItem;
    }

    public String uri;
    public String path;
    public long size = 0;
    public String name;
    public String thumbnailPath;

    public long createdTime;
    public long modifiedTime;
    public long dayTime;
    public long takenTime;
    public String dateString;

    public String mimeType;
    public int fileType;
    public boolean flagged;
    public JSONArray tags;
    public Object extra;
    public boolean checked;

    public int itemCount;

    public boolean selected = false;
    public String note = null;
}
