/*
 * Reads MMS messages from the Android MMS content provider into public fields, one message at a
 * time, and writes such fields back as new messages. On the read side, listMessageIds collects the
 * ids in a box. loadMessageById then fills the header fields through readCursorFields, the
 * parallel part arrays through loadParts and readPart (with part bytes kept as Base64 text), and
 * the address fields through loadAddresses. On the write side, a caller fills the same fields and
 * calls insertItem. insertItem may skip a match found by isDuplicate, inserts the message row from
 * buildValues, then adds its addresses and parts, and returns a numeric status. Coded columns
 * become names or flags on read and go back to codes on write through paired helpers such as
 * messageTypeName and messageTypeCode.
 */
package com.braranor.backup.format.vxx.vmsg;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.util.Base64;

import cn.dradaria.cloud.utils.CommonUtil;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.utils.ApplicationConfig;
import com.braranor.log.ASlog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageMmsInterface {

    private static final String TAG = "MessageMms";

    /**
     * Number of valid entries at the front of messageIds, set by listMessageIds; getMessageId uses
     * it as the upper bound of the index.
     */
    private int messageCount;
    /**
     * Ids found by the last listMessageIds call, newest first; the array can be longer than
     * messageCount, and entries past messageCount stay null.
     */
    private String[] messageIds;
    /**
     * Length of each part array below as set by loadParts; insertParts does nothing when it is
     * zero or less.
     */
    public int partCount;
    /**
     * Number of type 151 address rows; insertAddresses and isDuplicate read that many entries from
     * addressList.
     */
    public int addressCount;
    /**
     * Written to msg_box and used by getPhoneNumbers to choose the thread lookup numbers: 1 takes
     * toAddress, 2 and 3 take addressList, and any other value gives none.
     */
    public int msgBox;
    public int locked;
    public int readFlag;
    /**
     * Message time as local text in yyyy/MM/dd HH:mm:ss. The provider stores seconds, so
     * readCursorFields multiplies by 1000 before formatting, and each write path parses the text
     * and divides by 1000.
     */
    public String dateText;
    /**
     * Same format as dateText; null when the exp column was null, and then no exp value is written
     * back.
     */
    public String expiry;
    /**
     * Set from CommonFunctions.resolveSimId on read; buildValues replaces it with the
     * CommonFunctions.convertSimId result before writing it to the columns chosen by the use
     * flags.
     */
    public String simId;
    /**
     * Holds "1", "0" or null after readReportCode; mapReadReport turns it back into 128 or 129.
     */
    public String deliveryReport;
    public String readReport;
    public String subject;
    public String subCharset;
    public String mClass;
    /**
     * Message type name such as RETRIEVE_CONF; messageTypeCode turns it back into the number used
     * by buildValues and buildSelection.
     */
    public String mType;
    public String ctType;
    public String ctLocation;
    public String version;
    public String mSize;
    /**
     * low, normal, high or null, taken from codes 128, 129 and 130 by priorityName.
     */
    public String priority;
    public String trId;
    /**
     * Provider _id of the loaded message; loadMessageFromCursor passes it on to loadParts and
     * loadAddresses to build their URIs.
     */
    public String msgId;
    public String extraU;
    public String extraV;
    /**
     * Address of the first type 137 row, or null when there is none; a null value skips that
     * insert in insertAddresses and that check in isDuplicate.
     */
    public String toAddress;
    /**
     * Type 151 addresses; only the first addressCount entries belong to the current message.
     */
    public String[] addressList;
    /**
     * The part arrays are parallel: index i in each one describes the same part row, in the order
     * the provider returned them.
     */
    public String[] partSeq;
    public String[] partCt;
    public String[] partName;
    public String[] partCharset;
    public String[] partCd;
    public String[] partFn;
    public String[] partCid;
    public String[] partCl;
    public String[] partCttS;
    public String[] partCttT;
    public String[] partText;
    /**
     * Base64 text of a part's stored bytes, or null when the part had no _data value or readPart
     * rejected the id; insertParts writes bytes only for non-null entries.
     */
    public String[] partData;
    /**
     * When non-null, its numbers build an address filter used by counting and listing; when null,
     * those methods use plain row counts and keep every id.
     */
    private List<String> recipients = null;
    /**
     * Each flag turns on one SIM column in buildValues, and all of them receive the same converted
     * simId.
     */
    public boolean useSubId;
    public boolean useSimId;
    public boolean useSimIndex;
    public boolean usePhoneId;

    /**
     * 上下文
     */
    private Context context;

    /**
     * The four flags are read once here from ApplicationConfig getters, so later changes to that
     * config do not affect this instance.
     */
    public MessageMmsInterface(Context context) {
        this.context = context;
        useSubId = ApplicationConfig.getInstance().isEnableEncrypt();
        useSimId = ApplicationConfig.getInstance().isEnableUnderlying();
        useSimIndex = ApplicationConfig.getInstance().isEnableCompress();
        usePhoneId = ApplicationConfig.getInstance().isEnableRetry();
    }

    /**
     * Reports whether message id has no address row that matches the recipients filter. With
     * recipients null it returns false, so listMessageIds keeps the id. A null or empty result
     * returns true, and so does an exception, because the catch falls through to the last return.
     */
    private boolean isAddressMissing(String id) {
        if (recipients == null) {
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.parse("content://mms/" + id + "/addr");
        // Each number passes through CommonFunctions.formatPhoneNumber and is concatenated into
        // the selection text, with no selection arguments.
        String construct = "address IN ( 0,\'";

        for (int mCount = 0; mCount < recipients.size(); mCount++) {
            construct += CommonFunctions.formatPhoneNumber(recipients.get(mCount));
            if (recipients.size() > 1 && mCount != recipients.size() - 1) {
                construct = construct.replace(")", ",\'");
            }
        }

        Cursor result = null;
        try {
            result = contentResolver.query(uri, null, construct, null, null);

            if (result == null || result.getCount() <= 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return true;
    }

    /**
     * Only the first row is read. Header fields come first because loadParts and loadAddresses use
     * the msgId they set, and a failed part load stops before addresses are read. Only
     * UnsupportedEncodingException is caught here, so number parse errors from readCursorFields
     * reach loadMessageById.
     */
    private boolean loadMessageFromCursor(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        try {
            if (cursor.moveToFirst()) {
                readCursorFields(cursor);
                if (!loadParts(msgId)) {
                    return false;
                }
                return loadAddresses(msgId);
            }
        } catch (UnsupportedEncodingException e) {
            ASlog.debugTagged(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * True when the message has no type 137 row equal to toAddress. A null toAddress counts as
     * present, and so does an exception, because the catch falls through to return false;
     * isDuplicate relies on both outcomes.
     */
    private boolean isMissingFromAddress(String id) {
        if (toAddress == null) {
            return false;
        }
        ContentResolver contentResolver = this.context.getContentResolver();
        Uri uri = Uri.parse("content://mms/" + id + "/addr");
        // sqlEscapeString wraps the address in quotes and doubles any quote inside it, so the
        // address cannot end the literal early.
        String where = "address = " + DatabaseUtils.sqlEscapeString(this.toAddress) + " AND type = \'137\'";
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, where, null, null);
            return cursor == null || cursor.getCount() <= 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    // 8193: success, 8194: insert failed, 8196: address insert failed
    private int resultCode(Uri uri) throws Exception {
        // A null uri means the message row was not inserted. Addresses go in before parts; when
        // addresses fail, no parts are inserted but the message row stays. Exceptions from either
        // step propagate to insertItem, which turns them into codes.
        if (uri == null) {
            return 8194;
        }
        if (!insertAddresses(uri)) {
            return 8196;
        }
        if (!insertParts(uri)) {
            return 8194;
        }
        return 8193;
    }

    /**
     * Builds the message row from the fields. The thread lookup runs first and throws when no
     * thread id comes back, for example when msgBox is not 1, 2 or 3 or the needed address is
     * null. The date is stored in seconds: a dateText of 90 seconds past the epoch in local time
     * parses to 90000 ms and is stored as 90. When the SIM index flag is on, rev_date keeps the
     * full milliseconds.
     */
    private ContentValues buildValues(String type) throws Exception {
        String threadId = getOrCreateThreadId(context);
        if (threadId == null) {
            throw new Exception("can not create get threadId");
        }
        ContentValues cv = new ContentValues();

        cv.put("thread_id", threadId);
        cv.put("date", String.valueOf(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(dateText).getTime() / 1000));
        cv.put("read", String.valueOf(readFlag));
        if (subject != null) {
            cv.put("sub", String.valueOf(subject));
        }
        if (subCharset != null) {
            cv.put("sub_cs", subCharset);
        }
        cv.put("ct_t", ctType);
        cv.put("ct_l", ctLocation);
        if (expiry != null) {
            cv.put("exp", String.valueOf(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(expiry).getTime() / 1000));
        }
        cv.put("m_cls", mClass);
        // An unknown or null mType stores 0 here.
        cv.put("m_type", messageTypeCode(mType));
        cv.put("v", version);
        cv.put("m_size", mSize);
        if (priority != null) {
            // pri is set only for a non-null name, and an unrecognised name stores 0.
            cv.put("pri", parsePriority(priority));
        }
        cv.put("tr_id", trId);
        cv.put("locked", String.valueOf(locked));
        // mapReadReport turns "1" into 128 and "0" into 129; anything else stores a null value.
        cv.put("rr", mapReadReport(readReport));
        cv.put("d_rpt", mapReadReport(deliveryReport));
        cv.put("msg_box", String.valueOf(msgBox));
        cv.put("seen", "1");
        cv.put("_id", "-1");
        // The converted value replaces the field, so later reads of simId see the converted form.
        simId = CommonFunctions.convertSimId(simId, context);
        if (useSubId) {
            cv.put("sub_id", simId);
        }
        if (useSimId) {
            cv.put("sim_id", String.valueOf(simId));
        }
        if (useSimIndex) {
            cv.put("sim_index", String.valueOf(simId));
            cv.put("rev_date", String.valueOf(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(dateText).getTime()));
        }
        if (usePhoneId) {
            cv.put("phone_id", String.valueOf(simId));
        }
        return cv;
    }

    /**
     * Copies one provider row into the header fields. The read, locked and date columns must hold
     * numbers, or Integer.parseInt and Long.parseLong throw; coded columns pass through
     * priorityName, messageTypeName and readReportCode.
     */
    private void readCursorFields(Cursor cursor) throws UnsupportedEncodingException {
        String dateStr;
        msgId = cursor.getString(cursor.getColumnIndex("_id"));
        subject = cursor.getString(cursor.getColumnIndex("sub"));
        ctType = cursor.getString(cursor.getColumnIndex("ct_t"));
        ctLocation = cursor.getString(cursor.getColumnIndex("ct_l"));
        mClass = cursor.getString(cursor.getColumnIndex("m_cls"));
        version = cursor.getString(cursor.getColumnIndex("v"));
        mSize = cursor.getString(cursor.getColumnIndex("m_size"));
        trId = cursor.getString(cursor.getColumnIndex("tr_id"));
        readFlag = Integer.parseInt(cursor.getString(cursor.getColumnIndex("read")));
        locked = Integer.parseInt(cursor.getString(cursor.getColumnIndex("locked")));
        priority = priorityName(cursor.getString(cursor.getColumnIndex("pri")));
        mType = messageTypeName(cursor.getString(cursor.getColumnIndex("m_type")));
        readReport = readReportCode(cursor.getString(cursor.getColumnIndex("rr")));
        deliveryReport = readReportCode(cursor.getString(cursor.getColumnIndex("d_rpt")));
        // The date column holds seconds: 90 becomes 90000 ms and is then formatted in the default
        // time zone.
        long dateMillis = Long.parseLong(cursor.getString(cursor.getColumnIndex("date")).trim()) * 1000L;
        Date date = new Date(dateMillis);
        SimpleDateFormat format0 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateStr = format0.format(date);
        dateText = dateStr;

        // Cleared first, so a value from an earlier message does not remain when exp is null.
        expiry = null;
        if (cursor.getString(cursor.getColumnIndex("exp")) != null) {
            long expiryMillis = Long.parseLong(cursor.getString(cursor.getColumnIndex("exp")).trim()) * 1000L;
            Date dateExpiry = new Date(expiryMillis);
            SimpleDateFormat format0Expiry = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            expiry = format0Expiry.format(dateExpiry);
        }
        simId = CommonFunctions.resolveSimId(cursor, context);
    }

    /**
     * Builds the filter used by isDuplicate: same type code, same date in seconds, same msg_box
     * and, when trId is set, the same escaped tr_id. Example: RETRIEVE_CONF, 90 seconds, box 1 and
     * no trId give m_type ='132' AND date =90 AND msg_box = '1'. A dateText that does not parse
     * throws ParseException, which isDuplicate turns into false.
     */
    private String buildSelection() throws ParseException {
        String construct;
        String simSortOrder;
        construct = "m_type =\'" + messageTypeCode(mType) + "\'";
        simSortOrder = construct + " AND ";
        simSortOrder += "date =" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(dateText).getTime() / 1000 + " AND ";
        simSortOrder += "msg_box = \'" + String.valueOf(msgBox) + "\'";
        if (trId != null) {
            simSortOrder += " AND ";
            simSortOrder += "tr_id = " + DatabaseUtils.sqlEscapeString(trId);
        }
        return simSortOrder;
    }

    /**
     * Inverse of priorityName: low, normal and high give 128, 129 and 130, while null or any other
     * text gives 0. matches must match the whole string, so "High" gives 0.
     */
    int parsePriority(String str) {
        if (str == null) {
            return 0;
        }
        if (str.matches("low")) {
            return 128;
        }
        if (str.matches("normal")) {
            return 129;
        }
        if (str.matches("high")) {
            return 130;
        }
        return 0;
    }

    /**
     * Gives the m_type filter for a box URI. The inbox takes 132, 130 and 160 (RETRIEVE_CONF,
     * NOTIFICATION_IND, PUSH_SI), or only 132 when the configured log tag is PDU. The sent box
     * takes 128 (SEND_REQ). Drafts and any other URI get null, which means no filter. The uri must
     * not be null, since equals is called on it.
     */
    String selectionForBox(String uri) {
        if (uri.equals("content://mms/inbox")) {
            if (ApplicationConfig.getInstance().getLogTag().equals("PDU")) {
                return "m_type = 132";
            }
            return "m_type = 132 OR m_type = 130 OR m_type = 160";
        } else if (uri.equals("content://mms/sent")) {
            return "m_type = 128";
        } else {
            if (uri.equals("content://mms/drafts")) {
                return null;
            }
            return null;
        }
    }

    String getOrCreateThreadId(Context context) {
        Uri.Builder uriBuilder = Uri.parse("content://mms-sms/threadID").buildUpon();
        ArrayList<String> recipients = getPhoneNumbers();
        if (recipients.size() == 0) {
            return null;
        }
        for (int i = 0; i < recipients.size(); i++) {
            uriBuilder.appendQueryParameter("recipient", recipients.get(i));
        }
        Uri uri = uriBuilder.build();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
                ASlog.errorTagged(TAG, "getOrCreateThreadId returned no rows!");
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Picks the numbers by box; any msgBox other than 1, 2 or 3 falls out of the switch with an
     * empty list, which makes getOrCreateThreadId return null.
     */
    ArrayList<String> getPhoneNumbers() {
        ASlog.debugTagged(TAG, "getPhoneNumber ");
        ArrayList<String> phoneNumbers = new ArrayList<>();
        switch (msgBox) {
            case 1:
                if (toAddress == null) {
                    return phoneNumbers;
                }
                phoneNumbers.add(toAddress);
                break;
            case 2:
            case 3:
                if (addressList != null) {
                    int i = 0;
                    // Every array entry is copied in order; addressCount is not consulted here.
                    for (String address : addressList) {
                        phoneNumbers.add(addressList[i]);
                        i++;
                    }
                    break;
                } else {
                    return phoneNumbers;
                }
        }
        return phoneNumbers;
    }

    /**
     * Inserts the current fields as a new message. It returns 8193 on success, 8196 when storage
     * is full or addresses fail, and 8194 for other failures. When the config flag is on and
     * isDuplicate finds a match, it returns 8193 without inserting. A failed thread lookup throws
     * in buildValues and ends as 8194.
     */
    public int insertItem() {
        if (ApplicationConfig.getInstance().isEnableDefaultPath() && isDuplicate()) {
            return 8193;
        }
        try {
            int result;
            ContentValues cv = buildValues("");
            Uri uri = context.getContentResolver().insert(Uri.parse("content://mms/"), cv);
            // The update runs only when the row exists; resultCode handles the null case.
            if (uri != null) {
                ContentValues cv1 = new ContentValues();
                cv1.put("date", String.valueOf(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(dateText).getTime() / 1000));
                context.getContentResolver().update(uri, cv1, null, null);
            }
            result = resultCode(uri);
            return result;
        } catch (SQLiteFullException e) {
            ASlog.debugTagged(TAG, e.getMessage());
            return 8196;
        } catch (Exception e) {
            ASlog.errorWithThrowable(TAG, "jkp Add Mms Item exception:\n", e);
            return 8194;
        } finally {
            ASlog.debugTagged(TAG, "AddMmsItem end");
        }
    }

    /**
     * Valid indexes run from 0 to messageCount - 1, as set by the last listMessageIds call. Any
     * other index logs and returns null, and before any listing every index fails because
     * messageCount is 0.
     */
    public String getMessageId(int index) {
        if (index >= messageCount || index < 0) {
            ASlog.debugTagged(TAG, "index arrange error");
            return null;
        }
        return messageIds[index];
    }

    boolean writePart(Uri uri, int index) throws Exception {
        long partId = ContentUris.parseId(uri);
        int len = 256;
        byte[] buffer = new byte[len];
        try {
            OutputStream dataOutputStream;
            InputStream dataInputStream = new ByteArrayInputStream(decodeBase64(partData[index]));
            dataOutputStream = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                Uri.Builder parse = Uri.parse("content://mms/part/" + partId).buildUpon();
                dataOutputStream = contentResolver.openOutputStream(parse.build());
                while (true) {
                    int read = dataInputStream.read(buffer);
                    if (read == -1) {
                        return true;
                    }
                    dataOutputStream.write(buffer, 0, read);
                }
            } catch (IOException e) {
                throw e;
            } finally {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    throw e;
                }
                if (dataOutputStream != null) {
                    try {
                        dataOutputStream.close();
                    } catch(IOException e) {
                        throw e;
                    }
                }
            }
        } catch (SQLiteFullException e) {
            ASlog.debugTagged(TAG, e.getMessage());
            throw e;
        }
    }

    boolean insertParts(Uri uri) throws Exception {
        long messageId = ContentUris.parseId(uri);
        if (this.partCount <= 0) {
            return true;
        }
        try {
            for (int i = 0; i < partCount; ++i) {
                ContentValues cv = new ContentValues();
                cv.put("seq", partSeq[i]);
                cv.put("ct", partCt[i]);
                cv.put("name", partName[i]);
                cv.put("chset", partCharset[i]);
                cv.put("cd", partCd[i]);
                cv.put("fn", partFn[i]);
                cv.put("cid", partCid[i]);
                cv.put("cl", partCl[i]);
                cv.put("ctt_s", partCttS[i]);
                cv.put("ctt_t", partCttT[i]);
                cv.put("text", partText[i]);
                Uri partUri = context.getContentResolver().insert(Uri.parse("content://mms/" + messageId + "/part"), cv);
                if (partUri == null) {
                    return false;
                }
                if (partData[i] != null) {
                    writePart(partUri, i);
                }
            }
            return true;
        } catch (SQLiteFullException e) {
            ASlog.debugTagged(TAG, e.getMessage());
            throw e;
        } catch (Exception e) {
            ASlog.debugTagged(TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Adds a type 151 row for each of the first addressCount entries of addressList, then one type
     * 137 row for toAddress. A failed 151 insert does not stop the loop, but it marks the result
     * false and skips the 137 row. When there is nothing to add, it returns true.
     */
    boolean insertAddresses(Uri uri) throws Exception {
        long mid = ContentUris.parseId(uri);
        if (this.addressCount <= 0 && this.toAddress == null) {
            return true;
        }
        boolean success = true;
        try {
            ContentValues cv;
            Uri addrUri;
            for (int i = 0; i < this.addressCount; ++i) {
                cv = new ContentValues();
                cv.put("address", addressList[i]);
                cv.put("type", "151");
                addrUri = context.getContentResolver().insert(Uri.parse("content://mms/" + mid + "/addr"), cv);
                if (addrUri == null) {
                    success = false;
                }
            }
            if (success && this.toAddress != null) {
                cv = new ContentValues();
                cv.put("address", this.toAddress);
                cv.put("type", "137");
                addrUri = context.getContentResolver().insert(Uri.parse("content://mms/" + mid + "/addr"), cv);
                if (addrUri == null) {
                    success = false;
                }
            }
            return success;
        } catch (SQLiteFullException e) {
            ASlog.debugTagged(TAG, e.getMessage());
            throw e;
        } catch (Exception e) {
            ASlog.debugTagged(TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Looks for an existing message with the same type, date, box and tr_id, then checks its
     * address rows: every addressList entry must exist as type 151 and toAddress as type 137. The
     * first candidate that passes returns true. No candidates, no full match or any exception
     * returns false.
     */
    public boolean isDuplicate() {
        Cursor cursor = null;

        try {
            String query = buildSelection();
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = Uri.parse("content://mms/");
            cursor = contentResolver.query(uri, null, query, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                return false;
            }
            while (cursor.moveToNext()) {
                boolean isMissing = false;
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                for (int i = 0; i < addressCount; i++) {
                    String where = "address = " + DatabaseUtils.sqlEscapeString(String.valueOf(addressList[i]))
                            + " AND type = \'151\'";
                    ContentResolver contentResolver1 = this.context.getContentResolver();
                    Uri addrUri = Uri.parse("content://mms/" + id + "/addr");
                    Cursor addrCursor = contentResolver1.query(addrUri, null, where, null, null);
                    // A null cursor marks the candidate as missing but, unlike an empty cursor,
                    // does not break, so the remaining addresses are still queried.
                    if (addrCursor == null) {
                        isMissing = true;
                    } else if (addrCursor.getCount() != 0) {
                        addrCursor.close();
                    } else {
                        isMissing = true;
                        addrCursor.close();
                        break;
                    }
                }
                if (!isMissing && !isMissingFromAddress(id)) {
                    cursor.close();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Counts only the inbox and the sent box, each with the filter from selectionForBox.
     */
    public int getTotalCount() {
        int count = 0;
        count += countMessages("content://mms/inbox");
        count += countMessages("content://mms/sent");
        return count;
    }

    /**
     * Uses the same two counts at 307200 bytes each, so 3 messages give 921600.
     */
    public long getEstimatedSize() {
        long size = 0;
        size += countMessages("content://mms/inbox");
        size += countMessages("content://mms/sent");
        ASlog.debugTagged("backup", "getMmsCount " + size);
        // estimated 300 KB per message
        return size * 307200 + 0;
    }

    /**
     * With no recipients the result is the row count. Otherwise it is the sum of matching address
     * rows from countAddressRows, which can differ from the number of messages. A null cursor or
     * an exception gives 0.
     */
    public int countMessages(String uri) {
        int count = 0;
        String where = selectionForBox(uri);
        String sortOrder = "date desc";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse(uri), null, where, null, sortOrder);
            if (cursor == null) {
                return count;
            }
            count = recipients == null ? cursor.getCount() : countAddressRows(cursor);
        } catch (Exception e) {
            ASlog.debugTagged(TAG, "exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Walks the cursor from its first row and, for each message id, adds the number of address
     * rows that match the recipients filter. Callers reach it only with recipients set, since the
     * filter loop reads it. An exception stops the walk and returns the partial sum, and the
     * cursor is left at its last position.
     */
    private int countAddressRows(Cursor cursor) {
        int count = 0;
        Cursor addressCursor = null;
        try {
            ContentResolver cr;
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    cr = context.getContentResolver();
                    String construct = "address IN ( 0,\'";

                    for (int i = 0; i < recipients.size(); i++) {
                        construct = construct + CommonFunctions.formatPhoneNumber(recipients.get(i));
                        if (recipients.size() > 1 && i != recipients.size() - 1) {
                            construct = construct.replace(")", ",\'");
                        }
                    }
                    addressCursor = cr.query(Uri.parse("content://mms/" + id + "/addr"), null, construct, null, null);
                    if (addressCursor != null) {
                        count += addressCursor.getCount();
                        addressCursor.close();
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (addressCursor != null) {
                addressCursor.close();
            }
        }
        return count;
    }

    void readPart(int index, String id) throws Exception {
        if (!CommonUtil.isSafePath(id)) {
            return;
        }
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int read = 256;
        byte[] buffer = new byte[read];
        try {
            inputStream = context.getContentResolver().openInputStream(Uri.parse("content://mms/part/" + id));
            while (true) {
                int length = inputStream.read(buffer);
                if (length != -1) {
                    outputStream.write(buffer, 0, length);
                } else {
                    partData[index] = encodeBase64(outputStream.toByteArray());
                    return;
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw e;
                }
            }
            try {
                outputStream.close();
            } catch (IOException e) {
                throw e;
            }
        }
    }

    /**
     * Fills messageIds with the box's ids, newest first, and returns how many were kept. The array
     * is sized by the row count or by countAddressRows. Ids rejected by isAddressMissing are
     * skipped, so only the first messageCount entries are set. Both fields are reset first, so a
     * failed query leaves 0 and null.
     */
    public int listMessageIds(String uri) {
        Cursor cursor = null;
        String []projection = new String[1];
        projection[0] = "_id";
        String where = selectionForBox(uri);
        String sortBy = "date desc";
        messageCount = 0;
        messageIds = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse(uri), projection, where, null, sortBy);
            if (cursor == null) {
                return messageCount;
            }
            int count = recipients != null ? countAddressRows(cursor) : cursor.getCount();
            if (count != 0) {
                if (cursor.moveToFirst()) {
                    messageIds = new String[count];
                    int index = 0;
                    do {
                        String msgId = cursor.getString(cursor.getColumnIndex("_id"));
                        if (!isAddressMissing(msgId)) {
                            messageIds[index] = msgId;
                            index++;
                        }
                    } while (cursor.moveToNext());
                    messageCount = index;
                }
            }
        } catch (Exception e) {
            ASlog.debugTagged(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageCount;
    }

    /**
     * "1" gives "128", "0" gives "129", and null or anything else gives null; readReportCode is
     * the inverse.
     */
    String mapReadReport(String mms) {
        if (mms == null) {
            return null;
        }
        if (mms.matches("1")) {
            return "128";
        }
        if (mms.matches("0")) {
            return "129";
        }
        return null;
    }

    /**
     * Queries the given box URI for the row with this _id and loads it through
     * loadMessageFromCursor. Any exception, including a number format error from a coded column,
     * is logged and returns false.
     */
    public boolean loadMessageById(String msgBoxUri, int messageId) {
        Cursor cursor = null;
        ContentResolver cr;
        String where;
        String order = "date desc";
        try {
            cr = context.getContentResolver();
            where = "_id = " + messageId;
            cursor = cr.query(Uri.parse(msgBoxUri), null, where, null, order);
            if (cursor != null) {
                return loadMessageFromCursor(cursor);
            }
        } catch (Exception e) {
            ASlog.debugTagged(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Maps a name from messageTypeName back to its code: 128 through 151, or 160 and 161. Null or
     * an unknown name gives 0; for example, NOTIFICATION_IND gives 130.
     */
    int messageTypeCode(String str) {
        if (str == null) {
            return 0;
        }
        if (str.matches("SEND_REQ")) {
            return 128;
        }
        if (str.matches("SEND_CONF")) {
            return 129;
        }
        if (str.matches("NOTIFICATION_IND")) {
            return 130;
        }
        if (str.matches("NOTIFYRESP_IND")) {
            return 131;
        }
        if (str.matches("RETRIEVE_CONF")) {
            return 132;
        }
        if (str.matches("ACKNOWLEDGE_IND")) {
            return 133;
        }
        if (str.matches("DELIVERY_IND")) {
            return 134;
        }
        if (str.matches("READ_REC_IND")) {
            return 135;
        }
        if (str.matches("READ_ORIG_IND")) {
            return 136;
        }
        if (str.matches("FORWARD_REQ")) {
            return 137;
        }
        if (str.matches("FORWARD_CONF")) {
            return 138;
        }
        if (str.matches("MBOX_STORE_REQ")) {
            return 139;
        }
        if (str.matches("MBOX_STORE_CONF")) {
            return 140;
        }
        if (str.matches("MBOX_VIEW_REQ")) {
            return 141;
        }
        if (str.matches("MBOX_VIEW_CONF")) {
            return 142;
        }
        if (str.matches("MBOX_UPLOAD_REQ")) {
            return 143;
        }
        if (str.matches("MBOX_UPLOAD_CONF")) {
            return 144;
        }
        if (str.matches("MBOX_DELETE_REQ")) {
            return 145;
        }
        if (str.matches("MBOX_DELETE_CONF")) {
            return 146;
        }
        if (str.matches("MBOX_DESCR")) {
            return 147;
        }
        if (str.matches("DELETE_REQ")) {
            return 148;
        }
        if (str.matches("DELETE_CONF")) {
            return 149;
        }
        if (str.matches("CANCEL_REQ")) {
            return 150;
        }
        if (str.matches("CANCEL_CONF")) {
            return 151;
        }
        if (str.matches("PUSH_SI")) {
            return 160;
        }
        if (str.matches("PUSH_SL")) {
            return 161;
        }
        return 0;
    }

    /**
     * Codes 128 to 161 index the names table by code minus 128, so 132 gives index 4,
     * RETRIEVE_CONF, and 152 to 159 hit the null slots. Codes outside that range give null, and
     * text that is not a number throws NumberFormatException.
     */
    String messageTypeName(String str) {
        if (str == null) {
            return null;
        }
        String result = null;
        int code = Integer.parseInt(str);
        String[] names = new String[]{"SEND_REQ",
                "SEND_CONF",
                "NOTIFICATION_IND",
                "NOTIFYRESP_IND",
                "RETRIEVE_CONF",
                "ACKNOWLEDGE_IND",
                "DELIVERY_IND",
                "READ_REC_IND",
                "READ_ORIG_IND",
                "FORWARD_REQ",
                "FORWARD_CONF",
                "MBOX_STORE_REQ",
                "MBOX_STORE_CONF",
                "MBOX_VIEW_REQ",
                "MBOX_VIEW_CONF",
                "MBOX_UPLOAD_REQ",
                "MBOX_UPLOAD_CONF",
                "MBOX_DELETE_REQ",
                "MBOX_DELETE_CONF",
                "MBOX_DESCR",
                "DELETE_REQ",
                "DELETE_CONF",
                "CANCEL_REQ",
                "CANCEL_CONF",
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                "PUSH_SI",
                "PUSH_SL"};
        // Only the first and last entries of codes are read, as the range bounds.
        Integer[] codes = new Integer[]{128,
                129,
                130,
                131,
                132,
                133,
                134,
                135,
                136,
                137,
                138,
                139,
                140,
                141,
                142,
                143,
                144,
                145,
                146,
                147,
                148,
                149,
                150,
                151,
                152,
                153,
                154,
                155,
                156,
                157,
                158,
                159,
                160,
                161};

        if (code >= codes[0] && code <= codes[33]) {
            result = names[code - codes[0]];
        }
        return result;
    }

    /**
     * Loads every part row of the message into the parallel arrays, which are allocated to the row
     * count. The _data column is kept only to decide whether to read the bytes: a non-empty value
     * calls readPart with the part's _id. With zero rows, partCount becomes 0 and the arrays are
     * not replaced. Any non-null cursor gives true; an exception from a part read gives false.
     */
    boolean loadParts(String msgId) {
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.parse("content://mms/" + msgId + "/part");
            cursor = cr.query(uri, null, null, null, null);
            if (cursor != null) {
                partCount = cursor.getCount();
                if (cursor.moveToFirst()) {
                    partSeq = new String[partCount];
                    partCt = new String[partCount];
                    partName = new String[partCount];
                    partCharset = new String[partCount];
                    partCd = new String[partCount];
                    partFn = new String[partCount];
                    partCid = new String[partCount];
                    partCl = new String[partCount];
                    partCttS = new String[partCount];
                    partCttT = new String[partCount];
                    partText = new String[partCount];
                    partData = new String[partCount];
                    String[] pd = new String[partCount];
                    int i = 0;
                    do {
                        partSeq[i] = cursor.getString(cursor.getColumnIndex("seq"));
                        partCt[i] = cursor.getString(cursor.getColumnIndex("ct"));
                        partName[i] = cursor.getString(cursor.getColumnIndex("name"));
                        partCharset[i] = cursor.getString(cursor.getColumnIndex("chset"));
                        partCd[i] = cursor.getString(cursor.getColumnIndex("cd"));
                        partFn[i] = cursor.getString(cursor.getColumnIndex("fn"));
                        partCid[i] = cursor.getString(cursor.getColumnIndex("cid"));
                        partCl[i] = cursor.getString(cursor.getColumnIndex("cl"));
                        partCttS[i] = cursor.getString(cursor.getColumnIndex("ctt_s"));
                        partCttT[i] = cursor.getString(cursor.getColumnIndex("ctt_t"));
                        pd[i] = cursor.getString(cursor.getColumnIndex("_data"));
                        partText[i] = cursor.getString(cursor.getColumnIndex("text"));

                        String id = cursor.getString(cursor.getColumnIndex("_id"));
                        if (pd[i] != null && pd[i].length() != 0) {
                            ASlog.debugTagged(TAG, " length = " + pd[i].length());
                            readPart(i, id);
                        }
                        ++i;
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return true;
            }
        } catch (Exception e) {
            ASlog.debugTagged(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Loads type 151 rows into addressList and the first type 137 row into toAddress. When there
     * is no type 137 row, toAddress is null. Any exception returns false.
     */
    boolean loadAddresses(String msgId) {
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.parse("content://mms/" + msgId + "/addr");
            String where = "type =151";
            cursor = cr.query(uri, new String[]{"address"}, where, null, null);
            if (cursor != null) {
                // addressCount follows the row count even when there are no rows. addressList is
                // replaced only when a first row exists, so readers must stop at addressCount.
                addressCount = cursor.getCount();
                if (cursor.moveToFirst()) {
                    addressList = new String[addressCount];
                    for (int i = 0; i < addressCount; i++) {
                        addressList[i] = cursor.getString(cursor.getColumnIndex("address"));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            Cursor addrCursor = null;
            cr = context.getContentResolver();
            uri = Uri.parse("content://mms/" + msgId + "/addr");
            where = "type =137";
            // Cleared before the query, so a null cursor also leaves it null.
            toAddress = null;
            addrCursor = cr.query(uri, new String[]{"address"}, where, null, null);
            if (addrCursor != null) {
                if (addrCursor.moveToFirst()) {
                    toAddress = addrCursor.getString(addrCursor.getColumnIndex("address"));
                }
                addrCursor.close();
            }
            return true;
        } catch (Exception e) {
            ASlog.debugTagged(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Flag 0 is Base64.DEFAULT, and a null payload gives null.
     */
    public static byte[] decodeBase64(String payload) {
        return payload == null ? null : Base64.decode(payload, 0);
    }

    /**
     * With flag 0 (Base64.DEFAULT) the text gets a line break every 76 characters, which
     * decodeBase64 accepts; null gives null.
     */
    public static final String encodeBase64(byte[] payload) {
        return payload == null ? null : Base64.encodeToString(payload, 0);
    }

    public boolean isEmpty(String payload) {
        return payload == null || payload.length() == 0;
    }

    /**
     * Codes 128, 129 and 130 give low, normal and high. Empty text and other codes give null, and
     * so do non-numbers, after the error is logged.
     */
    String priorityName(String str) {
        if (isEmpty(str)) {
            return null;
        }
        try {
            switch (Integer.parseInt(str)) {
                case 130:
                    return "high";
                case 129:
                    return "normal";
                case 128:
                    return "low";
                default:
                    return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ASlog.errorMsg(e.getMessage());
            return null;
        }
    }

    /**
     * Codes 128 and 129 become "1" and "0", and other codes give null. Unlike priorityName, text
     * that is not a number throws NumberFormatException to the caller.
     */
    String readReportCode(String str) {
        if (str == null) {
            return null;
        }
        int code = Integer.parseInt(str);
        switch (code) {
            case 128:
                return "1";
            case 129:
                return "0";
            default:
                return null;
        }
    }
}
