package com.braranor.backup.format.vxx.vmsg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import com.braranor.backup.format.vxx.Vxx;
import com.braranor.log.ASlog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class VMsg extends Vxx {
    private static String logTag = VMsg.class.getSimpleName();
    private static int insertedCount = 0;
    private static int mmsInboxCount = 0;

    public static int importSms(final List<String> list, final Context context) {
        final String type = takePrefixedValue(list, "X-TYPE:");
        if (type != null && !type.equals("SMS")) {
            ASlog.debugTagged(logTag, "type is error");
            return 8194;
        }
        final MessageSmsInterface messageSms = new MessageSmsInterface(context);
        final String address = takePrefixedValue(list, "TEL:");
        messageSms.address = address;
        messageSms.type = 1;
        String box = takePrefixedValue(list, "X-BOX:");
        if (box == null) {
            box = takePrefixedValue(list, "X-IRMC-BOX:");
        }
        if (box != null && (box.equals("SENTBOX") || box.equals("SENDBOX"))) {
            parseSentRecipient(list, messageSms);
        } else {
            parseSmsReadStatus(list, messageSms);
        }
        final String simId = messageSms.simID = takePrefixedValue(list, "X-SIMID:");
        if (simId == null) {
            messageSms.simID = takePrefixedValue(list, "X-CARD:");
        }
        final String locked = takePrefixedValue(list, "X-LOCKED:");
        messageSms.locked = 0;
        if (locked != null && locked.equals("LOCKED")) {
            messageSms.locked = 1;
        }
        parseSmsHeaders(list, messageSms);
        if (Zte5GMmsHepler.shouldSkipBody(messageSms.messageBody)) {
            return 8193;
        }
        return messageSms.saveSms();
    }

    public static int importMms(final List<String> list, final Context context) {
        final String type = takePrefixedValue(list, "X-TYPE:");
        if (type != null && !type.equals("MMS")) {
            return 8194;
        }
        final MessageMmsInterface messageMmsInterface = new MessageMmsInterface(context);
        String box = takePrefixedValue(list, "X-BOX:");
        if (box == null) {
            box = takePrefixedValue(list, "X-IRMC-BOX:");
        }
        boolean isInbox = true;
        messageMmsInterface.msgBox = 1;
        if (box != null && (box.equals("SENTBOX") || box.equals("SENDBOX"))) {
            isInbox = false;
            messageMmsInterface.msgBox = 2;
        }
        parseMmsRecipients(messageMmsInterface, isInbox, list);
        parseMmsHeaders(messageMmsInterface, isInbox, list);
        parseMmsParts(messageMmsInterface, list);
        return messageMmsInterface.insertItem();
    }

    public static ContentValues toSmsContentValues(Context context, List<String> list) {
        String type = takePrefixedValue(list, "X-TYPE:");
        if (type != null && !type.equals("SMS")) {
            return null;
        }
        MessageSmsInterface messageSms = new MessageSmsInterface(context);
        messageSms.address = takePrefixedValue(list, "TEL:");
        messageSms.type = 1;
        String box = takePrefixedValue(list, "X-BOX:");
        if (box == null) {
            box = takePrefixedValue(list, "X-IRMC-BOX:");
        }
        if (box != null && (box.equals("SENTBOX") || box.equals("SENDBOX"))) {
            parseSentRecipient(list, messageSms);
        } else {
            parseSmsReadStatus(list, messageSms);
        }
        if ((messageSms.simID = takePrefixedValue(list, "X-SIMID:")) == null) {
            messageSms.simID = takePrefixedValue(list, "X-CARD:");
        }
        String locked = takePrefixedValue(list, "X-LOCKED:");
        messageSms.locked = 0;
        if (locked != null && locked.equals("LOCKED")) {
            messageSms.locked = 1;
        }
        parseSmsHeaders(list, messageSms);
        if (Zte5GMmsHepler.shouldSkipBody(messageSms.messageBody)) {
            return null;
        }
        return messageSms.getContentValues();
    }

    public static int bulkInsertSms(Context context, ContentValues[] list) {
        try {
            Uri uri = Uri.parse("content://sms/");
            int bulkInsert = context.getContentResolver().bulkInsert(uri, list);
            if (bulkInsert <= 0) {
                ASlog.warnTagged(logTag, "jkp bulkInsert fail count=" + bulkInsert);
                return 8194;
            }
            insertedCount += bulkInsert;
            return 8193;
        } catch (SQLiteFullException e) {
            e.printStackTrace();
            return 8196;
        } catch (Exception e) {
            e.printStackTrace();
            return 8194;
        }
    }

    public static void resetInsertedCount() {
        insertedCount = 0;
    }

    public static int getInsertedCount() {
        return insertedCount;
    }

    // Runs the SMS import on a worker thread and polls for at most 5 seconds.
    public static int insertWithTimeout(final List<String> list, final Context context) {
        final String listText = list.toString();
        final AtomicInteger resultRef = new AtomicInteger(8194);
        final AtomicBoolean running = new AtomicBoolean(true);
        new Thread() {
            @Override
            public void run() {
                final int result = importSms(list, context);
                if (result != 8193) {
                    ASlog.debugTagged(logTag, "insert fail:" + listText + ",ret=" + result);
                }
                resultRef.set(result);
                running.set(false);
            }
        }.start();
        int n = 0;
        while (n < 500 && running.get()) {
            sleepQuietly(10L);
            ++n;
        }
        if (n >= 300) {
            ASlog.debugTagged(logTag, "insert overtime 3 sec :" + listText + ",usetime:" + n * 10L);
            if (running.get()) {
                resultRef.set(8201);
            }
        }
        return resultRef.get();
    }

    private static void sleepQuietly(final long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    private static String takeRemainder(final List<String> list, String prefix) {
        final StringBuffer sb = new StringBuffer("");
        if (prefix.startsWith("X-MMS-")) {
            prefix = prefix.substring(5);
        }
        boolean found = false;
        final Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            final String s = iterator.next();
            if (found) {
                sb.append(s);
            } else {
                final int index = s.indexOf(prefix);
                if (-1 == index) {
                    continue;
                }
                sb.append(s.substring(index + prefix.length()));
                found = true;
            }
        }
        String remainder = sb.toString();
        if (!found) {
            remainder = null;
        }
        return remainder;
    }

    // Removes and returns the value of the first line with the given prefix; "X-MMS-" prefixes also match "X-ZTE-MMS-".
    public static String takePrefixedValue(final List<String> list, final String prefix) {
        String ztePrefix = null;
        if (prefix.startsWith("X-MMS-")) {
            ztePrefix = "X-ZTE-MMS-" + prefix.substring(6);
        }
        for (int i = 0; i < list.size(); ++i) {
            final String s = list.get(i);
            if (s.startsWith(prefix)) {
                final String value = s.substring(prefix.length());
                list.remove(i);
                return value;
            }
            if (ztePrefix != null && s.startsWith(ztePrefix)) {
                final String value = s.substring(ztePrefix.length());
                list.remove(i);
                return value;
            }
        }
        return null;
    }

    private static void parseMmsParts(final MessageMmsInterface messageMmsInterface, final List<String> list) {
        final List<LinkedList<String>> parts = new LinkedList<>();
        final Iterator<String> iterator = list.iterator();
        boolean inPart = false;
        LinkedList<String> currentPart = null;
        while (iterator.hasNext()) {
            final String s = iterator.next();
            if (s.equals("BEGIN:VPART")) {
                inPart = true;
                currentPart = new LinkedList<String>();
            } else if (s.equals("END:VPART")) {
                parts.add(currentPart);
                inPart = false;
            } else {
                if (!inPart) {
                    continue;
                }
                if (currentPart == null) {
                    continue;
                }
                currentPart.add(s);
            }
        }
        final int partCount = parts.size();
        messageMmsInterface.partCount = partCount;
        if (partCount < 1) {
            return;
        }
        messageMmsInterface.partSeq = new String[partCount];
        messageMmsInterface.partCt = new String[partCount];
        messageMmsInterface.partName = new String[partCount];
        messageMmsInterface.partCharset = new String[partCount];
        messageMmsInterface.partCd = new String[partCount];
        messageMmsInterface.partFn = new String[partCount];
        messageMmsInterface.partCid = new String[partCount];
        messageMmsInterface.partCl = new String[partCount];
        messageMmsInterface.partCttS = new String[partCount];
        messageMmsInterface.partCttT = new String[partCount];
        messageMmsInterface.partData = new String[partCount];
        messageMmsInterface.partText = new String[partCount];
        for (int i = 0; i < messageMmsInterface.partCount; ++i) {
            final List<String> part = parts.get(i);
            messageMmsInterface.partSeq[i] = takePrefixedValue(part, "X-MMS-PART-SEQ:");
            messageMmsInterface.partCt[i] = takePrefixedValue(part, "X-MMS-PART-CONTENT-TYPE:");
            messageMmsInterface.partName[i] = takePrefixedValue(part, "X-MMS-PART-NAME:");
            messageMmsInterface.partCharset[i] = takePrefixedValue(part, "X-MMS-PART-CHARSET:");
            messageMmsInterface.partCd[i] = takePrefixedValue(part, "X-MMS-PART-CONTENT-DISPOSITION:");
            if (messageMmsInterface.partCd[i] == null) {
                messageMmsInterface.partCd[i] = takePrefixedValue(part, "X-MMS-PART-CONTENT_DISPOSITION:");
            }
            messageMmsInterface.partFn[i] = takePrefixedValue(part, "X-MMS-PART-FILENAME:");
            messageMmsInterface.partCid[i] = takePrefixedValue(part, "X-MMS-PART-CONTENT-ID:");
            messageMmsInterface.partCl[i] = takePrefixedValue(part, "X-MMS-PART-CONTENT-LOCATION:");
            messageMmsInterface.partCttS[i] = takePrefixedValue(part, "X-MMS-PART-CT-START:");
            messageMmsInterface.partCttT[i] = takePrefixedValue(part, "X-MMS-PART-CT-TYPE:");
            messageMmsInterface.partData[i] = takeRemainder(part, "X-MMS-PART-DATA:");
            messageMmsInterface.partText[i] = takeRemainder(part, "X-MMS-PART-TEXT:");
        }
    }

    private static void parseMmsRecipients(final MessageMmsInterface messageMmsInterface, final boolean isInbox, final List<String> list) {
        if (isInbox) {
            String address;
            if ((address = takePrefixedValue(list, "TEL:")) == null) {
                address = takePrefixedValue(list, "FROMTEL:");
            }
            messageMmsInterface.toAddress = address;
        } else {
            String first;
            if ((first = takePrefixedValue(list, "TEL:")) == null) {
                first = takePrefixedValue(list, "TOTEL:");
            }
            final List<String> addresses = new LinkedList<String>();
            String address = first;
            while (address != null) {
                addresses.add(address);
                String next = takePrefixedValue(list, "TEL:");
                if (next == null) {
                    next = takePrefixedValue(list, "TOTEL:");
                }
                address = next;
            }
            if (addresses.size() > 0) {
                messageMmsInterface.addressList = new String[addresses.size()];
                int n = 0;
                for (final String s : addresses) {
                    messageMmsInterface.addressList[n] = s;
                    ++n;
                }
                messageMmsInterface.addressCount = addresses.size();
            }
        }
    }

    private static void parseMmsFields(MessageMmsInterface mms, List<String> list) {
        mms.ctType = takePrefixedValue(list, "X-MMS-CONTENT-TYPE:");
        mms.ctLocation = takePrefixedValue(list, "X-MMS-CONTENT-LOCATION:");
        mms.expiry = takePrefixedValue(list, "X-MMS-EXPIRY:");
        mms.mClass = takePrefixedValue(list, "X-MMS-MSG-CLASS:");
        mms.mType = takePrefixedValue(list, "X-MMS-MESSAGE-TYPE:");
        mms.version = takePrefixedValue(list, "X-MMS-VERSION:");
        mms.mSize = takePrefixedValue(list, "X-MMS-MESSAGE-SIZE:");
        mms.priority = takePrefixedValue(list, "X-MMS-PRIORITY:");
        mms.trId = takePrefixedValue(list, "X-MMS-TRAN-ID:");
        mms.extraU = takePrefixedValue(list, "X-MMS-CC:");
        mms.extraV = takePrefixedValue(list, "X-MMS-BCC:");
        mms.readReport = takePrefixedValue(list, "X-MMS-READ-REPORT:");
        mms.deliveryReport = takePrefixedValue(list, "X-MMS-DEL-REPORT:");
    }

    private static void parseMmsHeaders(MessageMmsInterface mms, boolean isInbox, List<String> list) {
        String s;
        if (isInbox) {
            mms.readFlag = 0;
            s = takePrefixedValue(list, "X-READ:");
            String readStatus = s;
            if (s == null) {
                readStatus = takePrefixedValue(list, "X-STATUS:");
            }
            if (readStatus != null && readStatus.equals("READ")) {
                mms.readFlag = 1;
            }
        }
        s = takePrefixedValue(list, "X-SIMID:");
        if (s != null) {
            mms.simId = s;
        } else {
            mms.simId = takePrefixedValue(list, "X-CARD:");
        }
        mms.locked = 0;
        s = takePrefixedValue(list, "X-LOCKED:");
        if (s != null && s.equals("LOCKED")) {
            mms.locked = 1;
        }
        mms.dateText = takePrefixedValue(list, "Date:");
        parseMmsFields(mms, list);
        s = Vxx.takeQuotedPrintableValue(list, "Subject");
        mms.subject = s;
        if (s == null) {
            s = takePrefixedValue(list, "X-TITLE;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
            mms.subject = s;
        }
        s = mms.subject;
        if (s != null) {
            mms.subCharset = "106";
        }
    }
    
    private static void parseSmsReadStatus(final List<String> list, final MessageSmsInterface messageSmsInterface) {
        if (messageSmsInterface.address == null) {
            messageSmsInterface.address = takePrefixedValue(list, "FROMTEL:");
        }
        messageSmsInterface.read = 0;
        String readStatus;
        if ((readStatus = takePrefixedValue(list, "X-READ:")) == null) {
            readStatus = takePrefixedValue(list, "X-STATUS:");
        }
        if (readStatus != null && readStatus.equals("READ")) {
            messageSmsInterface.read = 1;
        }
    }
    
    private static void parseSentRecipient(final List<String> list, final MessageSmsInterface messageSmsInterface) {
        messageSmsInterface.type = 2;
        if (messageSmsInterface.address == null) {
            messageSmsInterface.address = takePrefixedValue(list, "TOTEL:");
        }
    }
    
    private static void parseSmsHeaders(final List<String> list, final MessageSmsInterface messageSmsInterface) {
        if ((messageSmsInterface.dateText = takePrefixedValue(list, "Date:")) == null) {
            messageSmsInterface.dateText = takePrefixedValue(list, "DATE:");
            messageSmsInterface.dataMillisString = takePrefixedValue(list, "DateTime:");
        }
        if ((messageSmsInterface.messageBody = Vxx.takeQuotedPrintableValue(list, "Subject")) == null) {
            messageSmsInterface.messageBody = Vxx.takeQuotedPrintableValue(list, "SUBJECT");
        }
        if (messageSmsInterface.messageBody != null) {
            messageSmsInterface.messageBody = messageSmsInterface.messageBody.replaceAll("\u0000", "");
        }
    }
    
    // Indexes below the inbox count address inbox messages, the rest sent messages.
    public static String buildMmsVMsg(final MessageMmsInterface messageMmsInterface, int index) {
        final StringBuffer sb = new StringBuffer("");
        if (index == 0) {
            mmsInboxCount = messageMmsInterface.listMessageIds("content://mms/inbox");
        }
        if (index == mmsInboxCount) {
            messageMmsInterface.listMessageIds("content://mms/sent");
        }
        final boolean isInbox = index < mmsInboxCount;
        String boxUri = "content://mms/inbox";
        if (!isInbox) {
            boxUri = "content://mms/sent";
            index -= mmsInboxCount;
        }
        final int messageId = Integer.parseInt(messageMmsInterface.getMessageId(index));
        String box;
        if (isInbox) {
            box = "INBOX";
        }
        else {
            box = "SENDBOX";
        }
        if (!messageMmsInterface.loadMessageById(boxUri, messageId)) {
            return null;
        }
        sb.append("BEGIN:VMSG\r\n");
        sb.append("VERSION:1.1\r\n");
        appendMmsRecipients(messageMmsInterface, isInbox, sb);
        appendMmsBody(messageMmsInterface, isInbox, "X-BOX:" + box, sb);
        appendMmsParts(messageMmsInterface, sb);
        sb.append("END:VMSG\r\n");
        return sb.toString();
    }
    
    private static void appendMmsRecipients(final MessageMmsInterface messageMmsInterface, final boolean isInbox, final StringBuffer sb) {
        if (isInbox) {
            if (Vxx.isNotEmpty(messageMmsInterface.toAddress)) {
                sb.append("BEGIN:VCARD\r\n");
                sb.append("TEL:");
                sb.append(messageMmsInterface.toAddress);
                sb.append("\r\n");
                sb.append("END:VCARD\r\n");
            }
        }
        else if (messageMmsInterface.addressList != null && messageMmsInterface.addressList.length > 0) {
            for (int i = 0; i < messageMmsInterface.addressList.length; ++i) {
                if (Vxx.isNotEmpty(messageMmsInterface.addressList[i])) {
                    sb.append("BEGIN:VCARD\r\n");
                    sb.append("TEL:");
                    sb.append(messageMmsInterface.addressList[i]);
                    sb.append("\r\n");
                    sb.append("END:VCARD\r\n");
                }
            }
        }
    }
    
    private static void appendMmsBody(final MessageMmsInterface messageMmsInterface, final boolean isInbox, final String boxLine, final StringBuffer sb) {
        sb.append("BEGIN:VBODY\r\n");
        sb.append(boxLine);
        sb.append("\r\n");
        if (isInbox) {
            if (messageMmsInterface.readFlag != 0) {
                sb.append("X-READ:");
                sb.append("READ");
                sb.append("\r\n");
            }
            else {
                sb.append("X-READ:");
                sb.append("UNREAD");
                sb.append("\r\n");
            }
        }
        if (Vxx.isNotEmpty(messageMmsInterface.simId)) {
            sb.append("X-SIMID:");
            sb.append(messageMmsInterface.simId);
            sb.append("\r\n");
        }
        else {
            sb.append("X-SIMID:0");
            sb.append("\r\n");
        }
        if (messageMmsInterface.locked == 0) {
            sb.append("X-LOCKED:");
            sb.append("UNLOCKED");
            sb.append("\r\n");
        }
        else {
            sb.append("X-LOCKED:");
            sb.append("LOCKED");
            sb.append("\r\n");
        }
        sb.append("X-TYPE:");
        sb.append("MMS");
        sb.append("\r\n");
        Vxx.appendProperty(sb, "Date:", messageMmsInterface.dateText);
        appendMmsHeaders(messageMmsInterface, sb);
        Vxx.appendEncodedProperty(sb, "Subject", messageMmsInterface.subject);
        sb.append("END:VBODY\r\n");
    }
    
    private static void appendMmsHeaders(final MessageMmsInterface messageMmsInterface, final StringBuffer sb) {
        Vxx.appendProperty(sb, "X-MMS-CONTENT-TYPE:", messageMmsInterface.ctType);
        Vxx.appendProperty(sb, "X-MMS-CONTENT-LOCATION:", messageMmsInterface.ctLocation);
        Vxx.appendProperty(sb, "X-MMS-EXPIRY:", messageMmsInterface.expiry);
        Vxx.appendProperty(sb, "X-MMS-MSG-CLASS:", messageMmsInterface.mClass);
        Vxx.appendProperty(sb, "X-MMS-MESSAGE-TYPE:", messageMmsInterface.mType);
        Vxx.appendProperty(sb, "X-MMS-VERSION:", messageMmsInterface.version);
        Vxx.appendProperty(sb, "X-MMS-MESSAGE-SIZE:", messageMmsInterface.mSize);
        Vxx.appendProperty(sb, "X-MMS-PRIORITY:", messageMmsInterface.priority);
        Vxx.appendProperty(sb, "X-MMS-TRAN-ID:", messageMmsInterface.trId);
        Vxx.appendProperty(sb, "X-MMS-CC:", messageMmsInterface.extraU);
        Vxx.appendProperty(sb, "X-MMS-BCC:", messageMmsInterface.extraV);
        Vxx.appendProperty(sb, "X-MMS-READ-REPORT:", messageMmsInterface.readReport);
        Vxx.appendProperty(sb, "X-MMS-DEL-REPORT:", messageMmsInterface.deliveryReport);
    }
    
    private static void appendMmsParts(final MessageMmsInterface messageMmsInterface, final StringBuffer sb) {
        for (int partCount = messageMmsInterface.partCount, i = 0; i < partCount; ++i) {
            sb.append("BEGIN:VPART\r\n");
            Vxx.appendProperty(sb, "X-MMS-PART-SEQ:", messageMmsInterface.partSeq[i]);
            Vxx.appendProperty(sb, "X-MMS-PART-CONTENT-TYPE:", messageMmsInterface.partCt[i]);
            Vxx.appendProperty(sb, "X-MMS-PART-NAME:", messageMmsInterface.partName[i]);
            Vxx.appendProperty(sb, "X-MMS-PART-CHARSET:", messageMmsInterface.partCharset[i]);
            Vxx.appendProperty(sb, "X-MMS-PART-CONTENT-DISPOSITION:", messageMmsInterface.partCd[i]);
            Vxx.appendProperty(sb, "X-MMS-PART-FILENAME:", messageMmsInterface.partFn[i]);
            Vxx.appendProperty(sb, "X-MMS-PART-CONTENT-ID:", messageMmsInterface.partCid[i]);
            Vxx.appendProperty(sb, "X-MMS-PART-CONTENT-LOCATION:", messageMmsInterface.partCl[i]);
            Vxx.appendProperty(sb, "X-MMS-PART-CT-START:", messageMmsInterface.partCttS[i]);
            Vxx.appendProperty(sb, "X-MMS-PART-CT-TYPE:", messageMmsInterface.partCttT[i]);
            Vxx.appendProperty(sb, "X-MMS-PART-DATA:", messageMmsInterface.partData[i]);
            messageMmsInterface.partData[i] = null;
            Vxx.appendProperty(sb, "X-MMS-PART-TEXT:", messageMmsInterface.partText[i]);
            sb.append("END:VPART\r\n");
        }
    }
    
    public static String buildSmsVMsgFromCursor(final MessageSmsInterface sms, final Cursor cursor) {
        String box;
        boolean isInbox;
        if (cursor.getInt(cursor.getColumnIndex("type")) == 2) {
            isInbox = false;
            box = "SENDBOX";
        }
        else {
            isInbox = true;
            box = "INBOX";
        }
        sms.readFromCursor(cursor);
        final StringBuffer sb = new StringBuffer(512);
        sb.append("BEGIN:VMSG\r\n");
        sb.append("VERSION:1.1\r\n");
        if (Vxx.isNotEmpty(sms.address)) {
            sb.append("BEGIN:VCARD\r\n");
            sb.append("TEL:" + sms.address + "\r\n");
            sb.append("END:VCARD\r\n");
        }
        appendSmsBody(sms, isInbox, "X-BOX:" + box, sb);
        sb.append("END:VMSG\r\n");
        return sb.toString();
    }
    
    private static void appendSmsBody(final MessageSmsInterface sms, final boolean isInbox, final String boxLine, final StringBuffer sb) {
        sb.append("BEGIN:VBODY\r\n");
        sb.append(boxLine + "\r\n");
        if (isInbox) {
            if (sms.read != 0) {
                sb.append("X-READ:");
                sb.append("READ");
                sb.append("\r\n");
            }
            else {
                sb.append("X-READ:");
                sb.append("UNREAD");
                sb.append("\r\n");
            }
        }
        if (Vxx.isNotEmpty(sms.simID)) {
            int simId;
            try {
                simId = Integer.parseInt(sms.simID);
            }
            catch (Exception ex) {
                simId = 0;
            }
            sb.append("X-SIMID:" + simId + "\r\n");
        }
        else {
            sb.append("X-SIMID:0\r\n");
        }
        if (sms.locked == 0) {
            sb.append("X-LOCKED:");
            sb.append("UNLOCKED");
            sb.append("\r\n");
        }
        else {
            sb.append("X-LOCKED:");
            sb.append("LOCKED");
            sb.append("\r\n");
        }

        sb.append("X-TYPE:");
        sb.append("SMS");
        sb.append("\r\n");
        Vxx.appendProperty(sb, "Date:", sms.dateText);
        Vxx.appendProperty(sb, "DateTime:", sms.dataMillisString);
        Vxx.appendEncodedProperty(sb, "Subject", sms.messageBody);
        sb.append("END:VBODY\r\n");
    }
    
}
