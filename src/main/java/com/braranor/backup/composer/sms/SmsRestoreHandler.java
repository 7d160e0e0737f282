/*
 * Turns a message-box XML listing plus raw per-message PDUs into rows in the system SMS provider.
 * The constructor parses the XML into infos, one MmsXmlInfo per message, and insertMessage pairs
 * the caller's 1-based index with that list. For each PDU, buildContentValues decodes the message,
 * trying a reflective vendor class first and then the platform parser. It also sets the uriType
 * field and builds the column values. insertMessage then queues an insert for the matching sms URI
 * and applies the queue in batches.
 */
package com.braranor.backup.composer.sms;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.braranor.backup.format.mmsPdu.MmsXmlInfo;
import com.braranor.backup.format.mmsPdu.MmsXmlParser;
import com.braranor.log.ASlog;
import com.talletia.backup.common.ExternalCode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public class SmsRestoreHandler {
    private String TAG = "SmsRestoreHandler";
    /**
     * Live list shared with callers through getInfos; parseXml replaces it wholesale.
     */
    protected ArrayList<MmsXmlInfo> infos = new ArrayList<>();
    /**
     * Filled by insertMessage and cleared after each batch apply, whether or not the apply
     * succeeded.
     */
    private ArrayList<ContentProviderOperation> pendingOperations;
    protected String xmlContent;
    /**
     * Set as a side effect of buildContentValues and read by insertMessage right afterwards, so
     * the two must run in that order for the same message.
     */
    private int uriType;
    private Context context;

    public SmsRestoreHandler(Context context, String xmlContent) {
        this.context = context;
        this.xmlContent = xmlContent;
        parseXml();
    }

    /**
     * Indexed by uriType - 1, so type 1 maps to inbox and type 4 to draft.
     */
    private static final Uri[] smsUris = new Uri[]{Uri.parse("content://sms/inbox"), // INBOX_MESSAGE,
            // 1
            Uri.parse("content://sms/sent"), // SENT_MESSAGE, 2
            Uri.parse("content://sms/outbox"), // OUTBOX_MESSAGE, 3
            Uri.parse("content://sms/draft"), // DRAFT_MESSAGE, 4
    };

    public static class Type {
        public static class Message {
        }
    }

    /**
     * The address source depends on the type string: "1" uses the originating address, and any
     * other value asks ExternalCode for the recipient. A NoSuchMethodError or an empty result
     * becomes "unknown", so the address column is never empty.
     */
    private ContentValues buildValues(SmsMessage sms, String type) {
        ContentValues values = new ContentValues();
        values.put("protocol", sms.getProtocolIdentifier());
        if (sms.getPseudoSubject().length() > 0) {
            values.put("subject", sms.getPseudoSubject());
        }

        String address = "";
        if (type.equals("1"))
            address = sms.getDisplayOriginatingAddress();
        else {
            try {
                address = ExternalCode.getRecipientAddress(sms);
            } catch (NoSuchMethodError e) {
                ASlog.errorMsg("SMS:" + e.getMessage());
            }
        }
        if (TextUtils.isEmpty(address))
            address = "unknown";
        values.put("address", address);
        values.put("reply_path_present", sms.isReplyPathPresent() ? 1 : 0);
        values.put("service_center", sms.getServiceCenterAddress());
        return values;
    }

    /**
     * Looks up the named class by reflection and calls its static createFromPdu with 0 as the
     * second argument. Any failure, including the class being absent, yields null, so the caller
     * falls back to SmsMessage.createFromPdu.
     */
    private SmsMessage createGeminiSms(byte[] pdu){
        SmsMessage sms = null;
        try{
            Class cls = Class.forName("android.telephony.gemini.GeminiSmsMessage");
            Method method = cls.getMethod("createFromPdu", new Class[]{byte[].class, int.class});
            sms = (SmsMessage)method.invoke(null, pdu, 0);
            if(sms != null){
                return sms;
            } else {
                ASlog.debugMsg("geminiSmsCreateFromPduByReflection create SmsMessage from pdu");
                return null;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private ContentValues buildContentValues(byte[] pdu, MmsXmlInfo info) {
        if (info == null) return null;

        String date = info.getDate();
        String read = info.getRead();
        String type = info.getType();

        ContentValues values = null;
        // uriType defaults to 1 and falls back to 1 on a non-numeric type, but the raw type string
        // is still stored in the row; for example, type "x" targets the inbox URI with a type
        // column of "x".
        uriType = 1;
        if (type.length() > 0) {
            try {
                uriType = Integer.parseInt(type);
            } catch (NumberFormatException e) {
                uriType = 1;
            }
        }
        // skip the first byte of the stored pdu
        try {
            byte[] smsPdu = Arrays.copyOfRange(pdu, 1, pdu.length);
            SmsMessage sms = createGeminiSms(smsPdu);
            if(sms == null){
                sms = SmsMessage.createFromPdu(smsPdu);
            }
            // If both decoders give null, null is returned, and insertMessage reports that as
            // false.
            if (sms == null) {
                ASlog.debugTagged(TAG, "SMS:createFromPdu is null");
                return values;
            }
            values = buildValues(sms, type);
            values.put("body", sms.getDisplayMessageBody());
            values.put("read", read);
            // seen is always written as "0", while read comes from the XML.
            values.put("seen", "0");
            values.put("date", date);
            values.put("type", type);
        } catch (ArrayIndexOutOfBoundsException e) {
            ASlog.debugTagged(TAG, "SMS:out of bounds");
            return values;
        }
        return values;
    }

    /**
     * Starts with a fresh pending queue. Null XML gives an empty list; a parse exception returns
     * false and infos keeps its previous list, which is empty at construction.
     */
    public boolean parseXml() {
        pendingOperations = new ArrayList<>();
        MmsXmlParser handler = new MmsXmlParser();
        try {
            if (xmlContent != null) {
                infos = handler.parse(xmlContent);
            } else {
                infos = new ArrayList<MmsXmlInfo>();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * index is 1-based into infos. Pending inserts are applied every 20 indices and once index
     * reaches the list size, so 45 messages are written in batches at 20, 40 and 45. Returns false
     * for a null pdu, an unparsable PDU, a type outside 1..4 or a batch apply that throws.
     */
    public boolean insertMessage(byte[] pdu, int index) {
        boolean inserted = false;
        // Early returns below skip the batch check, so operations queued by earlier calls stay
        // pending until a later index reaches a flush point.
        int size = infos.size();
        if (pdu != null) {
            MmsXmlInfo info = infos.get(index - 1);
            ContentValues values = buildContentValues(pdu, info);
            if (values != null) {
                if (uriType < 1 || uriType > smsUris.length) {
                    ASlog.debugTagged(TAG, "SMS:unknown message type " + uriType);
                    return false;
                }
                if (index > size){
                    values.remove("import_sms");
                }
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(smsUris[uriType - 1]);
                builder.withValues(values);
                pendingOperations.add(builder.build());
            } else {
                return false;
            }
        } else {
            return false;
        }

        // The queue is cleared in finally, so a failed apply drops every queued row instead of
        // retrying it, while batches already applied stay in the provider.
        if (index % 20 == 0 || index >= size) {
            // apply the pending operations every 20 records and at the end
            if (pendingOperations.size() > 0) {
                try {
                    context.getContentResolver().applyBatch("sms", pendingOperations);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    pendingOperations.clear();
                }
            }
            inserted = true;
        } else {
            inserted = true;
        }
        return inserted;
    }

    public int getCount() {
        return infos.size();
    }

    /**
     * Returns the handler's own list, not a copy; SmsU960S3RestoreComposer iterates it by index.
     */
    public ArrayList<MmsXmlInfo> getInfos() {
        return infos;
    }
}
