package com.braranor.vcard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks the raw contacts a selection picks and turns each into a vCard, handed to the added
 * handlers.
 */
public class VCardComposer {

    public interface OneEntryHandler {
        boolean onInit(Context context);

        boolean onEntryCreated(String vcard);

        void onTerminate();
    }

    /** Writes each vCard to the stream in UTF-8. */
    public class HandlerForOutputStream implements OneEntryHandler {
        private final Writer writer;

        public HandlerForOutputStream(OutputStream outputStream, VCardBuilder.GroupEncoder groupEncoder) {
            writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        }

        @Override
        public boolean onInit(Context context) {
            return true;
        }

        @Override
        public boolean onEntryCreated(String vcard) {
            try {
                writer.write(vcard);
                return true;
            } catch (IOException e) {
                errorReason = "IOException: " + e.getMessage();
                return false;
            }
        }

        @Override
        public void onTerminate() {
            try {
                writer.flush();
            } catch (IOException e) {
                errorReason = "IOException: " + e.getMessage();
            }
        }
    }

    private final Context context;
    private final int vcardType;
    private final boolean careHandlerErrors;
    private final List<OneEntryHandler> handlers = new ArrayList<OneEntryHandler>();
    private Cursor cursor;
    private String errorReason = "No error";

    public VCardComposer(Context context, int vcardType, boolean careHandlerErrors) {
        this.context = context;
        this.vcardType = vcardType;
        this.careHandlerErrors = careHandlerErrors;
    }

    public void addHandler(OneEntryHandler handler) {
        handlers.add(handler);
    }

    public boolean initAll() {
        return init(RawContacts.DELETED + "=0", null);
    }

    public boolean init(String selection, String[] selectionArgs) {
        for (OneEntryHandler h : handlers) {
            if (!h.onInit(context)) {
                return false;
            }
        }
        cursor = context.getContentResolver().query(RawContacts.CONTENT_URI,
                new String[] {RawContacts._ID, RawContacts.CONTACT_ID, RawContacts.STARRED}, selection,
                selectionArgs, null);
        if (cursor == null) {
            errorReason = "Failed to get database information";
            return false;
        }
        if (!cursor.moveToFirst()) {
            errorReason = "There's no exportable in the database";
        }
        return true;
    }

    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public boolean isAfterLast() {
        return cursor == null || cursor.isAfterLast();
    }

    /** Writes the current raw contact and moves on; false when a handler failed. */
    public boolean createOneEntry(VCardBuilder.GroupEncoder groupEncoder) {
        String rawId = cursor.getString(0);
        String contactId = cursor.getString(1);
        String starred = cursor.getString(2);
        cursor.moveToNext();
        VCardBuilder builder = new VCardBuilder(vcardType);
        Cursor data = context.getContentResolver().query(Data.CONTENT_URI, null,
                Data.RAW_CONTACT_ID + "=?", new String[] {rawId}, null);
        if (data != null) {
            try {
                while (data.moveToNext()) {
                    ContentValues row = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(data, row);
                    int photo = data.getColumnIndex("data15");
                    if (photo >= 0 && data.getType(photo) == Cursor.FIELD_TYPE_BLOB) {
                        row.put("data15", data.getBlob(photo));
                    }
                    builder.appendDataRow(row);
                }
            } finally {
                data.close();
            }
        }
        if ("1".equals(starred)) {
            builder.appendLine("X-STARRED", null, starred);
        }
        if (groupEncoder != null && contactId != null) {
            builder.appendRawLine(groupEncoder.groupLineFor(contactId));
        }
        String vcard = builder.toString();
        for (OneEntryHandler h : handlers) {
            if (!h.onEntryCreated(vcard) && careHandlerErrors) {
                return false;
            }
        }
        return true;
    }

    public void terminate() {
        for (OneEntryHandler h : handlers) {
            h.onTerminate();
        }
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    public String getErrorReason() {
        return errorReason;
    }
}
