/*
 * Lists document files on shared storage by querying the MediaStore files table for paths whose
 * endings match document extensions, newest modification first. queryDocumentCursor checks storage
 * permission and runs the query with the clause from buildDocumentSelection. getDocumentList walks
 * that cursor, drops rows that fail the path, on-disk and extension checks, and copies the rest
 * into ASDocumentInfo objects. The result list is a field that each call clears and refills, so a
 * caller holding an earlier result sees it change on the next call.
 */
package com.braranor.share.sdk.provide;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import cn.dradaria.cloud.utils.CommonUtil;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.share.util.FileTypesUtil;
import com.braranor.weshare.per.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ASDocumentProvider {

    private static final String TAG = "ASDocumentProvider";

    private Context context;
    private List<ASDocumentInfo> documentList = null;
    private List<ASDocumentInfo> documentCache = null;

    /**
     * One result row; size is read from the cursor as an int, and dateModified keeps the column
     * value as a string.
     */
    public class ASDocumentInfo {
        public String path;
        public String title;
        public String displayName;
        public int    size;
        public String dateModified;
    }

    public ASDocumentProvider(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the storage permission for this API level is missing or the query throws;
     * otherwise returns an open cursor that the caller must close.
     */
    public static Cursor queryDocumentCursor(Context context) {
        final String[] columns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATE_MODIFIED};

        final String selection = buildDocumentSelection();

        ContentResolver contentResolver = context.getContentResolver();

        System.currentTimeMillis();

        Cursor cursor = null;

        if (Build.VERSION.SDK_INT >= 31) {
            if (!Permission.hasAllPermissions(context,Manifest.permission.MANAGE_EXTERNAL_STORAGE)){
                return null;
            }
        }else {
            if (!Permission.hasAllPermissions(context,Manifest.permission.READ_EXTERNAL_STORAGE)){
                return null;
            }
        }
        Uri filesUri = MediaStore.Files.getContentUri("external");

        try {
            cursor = contentResolver.query(filesUri, columns, selection, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        } catch (Exception e) {
            ASlog.errorWithThrowable(TAG, "getCursor", e);
        }

        return cursor;
    }

    //获取后缀名
    private String getFileExtension(String path){
        if(path == null){
            return null;
        }
        // Takes the text after the last dot anywhere in the path, so "/a/b.tar.gz" gives "gz"; a
        // path with no dot gives null.
        int point = path.lastIndexOf(".");
        if(point < 0)
            return null;
        return path.substring(point + 1);
    }

    /**
     * Produces a WHERE clause such as "_data LIKE '%.doc%' or _data LIKE '%.xls%' ..." joined by
     * or. The trailing % lets "doc%" also match .docx or .doc.bak, while txt and pdf must end the
     * path exactly, which is why getDocumentList rechecks the extension.
     */
    private static String buildDocumentSelection() {
        final String[] DOCUMENT_MIME_TYPES =
        {
            "doc%",
            "xls%",
            "ppt%",
            "docx%",
            "xlsx%",
            "pptx%",
            "chm%",
            "umd%",
            "epub%",
            "txt",
            "pdf"
        };

        final StringBuilder selection = new StringBuilder();
        selection.append(MediaStore.Files.FileColumns.DATA + " LIKE ");

        int count = 0;
        for (String type : DOCUMENT_MIME_TYPES) {
            // The counter puts "or" before every term except the first, and the trailing space
            // after each term keeps the next "or" apart from it.
            if (count++ > 0) {
                selection.append("or " + MediaStore.Files.FileColumns.DATA + " LIKE ");
            }

            selection.append("'%." + type + "' ");
        }

        return selection.toString();
    }

    public List getDocumentList(boolean isFilter) {

        if (documentList == null) {
            documentList = new ArrayList<ASDocumentInfo>();
        } else {
            documentList.clear();
        }

        Cursor cursor = queryDocumentCursor(context);

        if (cursor == null) {
            return documentList;
        }

        while (cursor.moveToNext()) {
            ASDocumentInfo info = new ASDocumentInfo();

            info.path = cursor.getString(cursor.getColumnIndexOrThrow("_DATA"));

            if(info.path == null) {
                continue;
            }

            // With isFilter set, rows outside ASlocalInfo.getExternalPath() are dropped; rows
            // under the WeShare backup data folder are dropped either way.
            if (!isFilter || info.path.startsWith(ASlocalInfo.getExternalPath())) {
                if (info.path.contains("WeShare/backup/Data")) {
                    continue;
                }
            } else {
                continue;
            }

            if (!CommonUtil.isSafePath(info.path)) {
                continue;
            }

            // The on-disk check drops rows whose path is missing or names a directory.
            File file = new File(info.path);
            if (!file.exists() || file.isDirectory()) {
                continue;
            }

            String extension = getFileExtension(info.path);
            // Rechecks the real extension against FileTypesUtil, since the LIKE patterns also
            // accept longer extensions.
            if(!FileTypesUtil.isDocumentFile(extension)){
                continue;
            }

            info.title = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
            info.displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
            info.size = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
            info.dateModified = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
            documentList.add(info);
        }

        cursor.close();

        return documentList;
    }
}
