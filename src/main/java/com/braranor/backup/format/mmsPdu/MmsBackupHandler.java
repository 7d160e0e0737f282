package com.braranor.backup.format.mmsPdu;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPersister;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes each inbox and sent message as a PDU file "<id>.pdu" and lists them in mms_backup.xml.
 */
public class MmsBackupHandler {
    private static final Uri[] BOXES = {Uri.parse("content://mms/inbox"), Uri.parse("content://mms/sent")};
    private final Context context;
    private final Cursor[] cursors = new Cursor[BOXES.length];
    private final StringBuilder index = new StringBuilder();

    public MmsBackupHandler(Context context) {
        this.context = context;
    }

    public void prepareCursors() {
        for (int i = 0; i < BOXES.length; i++) {
            cursors[i] = context.getContentResolver().query(BOXES[i],
                    new String[] {"_id", "date", "read", "msg_box"}, null, null, null);
            if (cursors[i] != null) {
                cursors[i].moveToFirst();
            }
        }
    }

    public int getCursorCount() {
        return BOXES.length;
    }

    public Cursor getCursor(int index) {
        return cursors[index];
    }

    /**
     * Writes the current row of cursor box. Returns 0 when written, 1 when the message id is not
     * the one filter names, -1 on error.
     */
    public int writeMessage(String outPath, int box, String filter) {
        Cursor c = cursors[box];
        String id = c.getString(0);
        if (filter != null && !filter.equals(id)) {
            return 1;
        }
        try {
            Uri uri = ContentUris.withAppendedId(BOXES[box], Long.parseLong(id));
            GenericPdu pdu = PduPersister.getPduPersister(context).load(uri);
            byte[] data = new PduComposer(context, pdu).make();
            if (data == null) {
                return -1;
            }
            String name = id + ".pdu";
            try (FileOutputStream out = new FileOutputStream(new File(outPath, name))) {
                out.write(data);
            }
            index.append("<record _id=\"").append(name).append("\" msg_box=\"").append(c.getString(3))
                    .append("\" isread=\"").append(c.getString(2)).append("\" date=\"").append(c.getString(1))
                    .append("\"/>\n");
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Closes the cursors and writes the index. Returns false when the index cannot be written.
     */
    public boolean finishBackup(String outPath) {
        for (Cursor c : cursors) {
            if (c != null) {
                c.close();
            }
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(outPath, "mms_backup.xml")),
                StandardCharsets.UTF_8)) {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mms>\n" + index + "</mms>\n");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
