package com.braranor.backup.format.mmsPdu;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPersister;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Restores the PDU files a mms_backup.xml lists into the message box each entry names.
 */
public class MmsRestoreHandler {
    private static final Uri[] BOXES = {Uri.parse("content://mms/inbox"), Uri.parse("content://mms/sent"),
            Uri.parse("content://mms/drafts"), Uri.parse("content://mms/outbox")};
    private final Context context;
    private ArrayList<MmsXmlInfo> infos = new ArrayList<MmsXmlInfo>();

    public MmsRestoreHandler(Context context) {
        this.context = context;
    }

    /** Reads dir/mms_backup.xml; false when it is missing or malformed. */
    public boolean parseBackupXml(String dir) {
        try {
            String xml = new String(Files.readAllBytes(new File(dir, "mms_backup.xml").toPath()),
                    StandardCharsets.UTF_8);
            infos = new MmsXmlParser().parse(xml);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public int getMessageCount() {
        return infos.size();
    }

    public String getMessageFileName(int index) {
        return infos.get(index).getFileName();
    }

    /** 8193 when the message was stored, 8194 otherwise. */
    public int restoreMessage(int index, String dir) throws IOException {
        MmsXmlInfo info = infos.get(index);
        byte[] data = Files.readAllBytes(new File(dir, info.getFileName()).toPath());
        GenericPdu pdu = new PduParser(data, true).parse();
        if (pdu == null) {
            return 8194;
        }
        int box = 1;
        try {
            box = Integer.parseInt(info.getType());
        } catch (NumberFormatException e) {
            box = 1;
        }
        try {
            Uri uri = PduPersister.getPduPersister(context).persist(pdu, BOXES[Math.max(1, Math.min(box, 4)) - 1],
                    true, false, null);
            if (uri == null) {
                return 8194;
            }
            ContentValues values = new ContentValues();
            values.put("read", info.getRead());
            if (info.getDate().length() > 0) {
                values.put("date", info.getDate());
            }
            context.getContentResolver().update(uri, values, null, null);
            return 8193;
        } catch (Exception e) {
            return 8194;
        }
    }
}
