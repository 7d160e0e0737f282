/*
 * Configures the generic database backup for a notes content provider. The table is "notes", the
 * file is "note.db", the key columns are title and note, and values pass through unchanged. No
 * column list, selection or selection arguments are set. isNotepadAvailable checks that the
 * provider answers a plain query. getDefaultId reports the byte size of the notes app's database
 * file when there are records.
 */
package com.braranor.backup.format.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.braranor.backup.composer.Composer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NotepadDBBackup extends DBBackup {

    //-------------------------------------------------------------
    // public static method
    //-------------------------------------------------------------
    public static boolean isNotepadAvailable(Context context) {
        // probeNotesUri returns the same constant URI whenever the provider yields a cursor, so
        // the comparison succeeds exactly when that query worked.
        String uriStr = probeNotesUri(context);
        if (uriStr == null) {
            return false;
        } else {
            return uriStr.equals("content://talletia.com.cn.provider.NotePad/notes");
        }
    }

    //-------------------------------------------------------------
    // DBBackup overrides
    //-------------------------------------------------------------
    @Override
    public ContentValues convertValues(Context context, ContentValues cv) {
        // Rows are restored exactly as read; no column is renamed or recomputed.
        return cv;
    }

    @Override
    public void onBeforeRestore(OkbDBInterface db) {

    }

    @Override
    public String getDbFileName() {
        return "note.db";
    }

    @Override
    public String getTableName() {
        return "notes";
    }

    @Override
    public int getDbVersion() {
        return 0;
    }

    @Override
    public String[] getColumns() {
        return null;
    }

    @Override
    public String getSelection() {
        return null;
    }

    @Override
    public String[] getSelectionArgs() {
        return null;
    }

    @Override
    public List<String> getKeyColumns() {
        // Two key columns are reported, in this order: title, then note.
        List<String> keyColumns = new ArrayList<String>();
        keyColumns.add("title");
        keyColumns.add("note");
        return keyColumns;
    }

    @Override
    public Uri getContentUri() {
        return Uri.parse("content://talletia.com.cn.provider.NotePad/notes");
    }

    @Override
    public long getDefaultId() {
        long size;

        // Despite its name, the result is a file size in bytes: 0 when getRecordCount is not
        // positive, and also 0 when the file is missing, as File.length gives.
        if (getRecordCount() > 0) {
            File file = new File("/data/data/talletia.com.cn.notepad/databases/note_pad.db");
            size = file.length();
        } else {
            size = 0;
        }
        return size;
    }

    //-------------------------------------------------------------
    // private members
    //-------------------------------------------------------------
    private String cachedName = null;

    //-------------------------------------------------------------
    // private member functions
    //-------------------------------------------------------------
    private static String probeNotesUri(Context context) {
        return probeUri("content://talletia.com.cn.provider.NotePad/notes", context);
    }

    private static String probeUri(String uri, Context context) {
        // The cursor is closed at once; only whether the query succeeded matters. A thrown
        // exception or a null cursor both give null.
        try {
            Cursor c = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
            if (c != null) {
                c.close();
                return uri;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public NotepadDBBackup(Composer composer) {
        super(composer);
        // logTag is set after the superclass constructor has run.
        logTag = "NotepadDBBackup";
    }
}
