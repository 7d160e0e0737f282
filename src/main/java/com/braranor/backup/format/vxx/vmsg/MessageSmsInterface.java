/*
 * Backs up and restores SMS rows through the Android SMS content provider, using the public fields
 * as the current message. On restore, saveSms optionally skips a duplicate found by
 * hasExistingSms, then insertSms builds ContentValues in fillValues and inserts the row. Each
 * restored address is queued in a static list shared by all instances, and flushPendingThreads
 * later inserts and deletes a short-lived row per address so the provider refreshes those threads.
 * A one-time probe decides whether that refresh is needed at all. On backup, querySms and
 * readFromCursor fill the fields from provider rows, and countSms feeds getEstimatedSize.
 */
package com.braranor.backup.format.vxx.vmsg;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.utils.ApplicationConfig;
import com.braranor.log.ASlog;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public class MessageSmsInterface {
    /**
     * Static, so the probe runs at most once per process, not once per instance.
     */
    private static boolean probeDone = false;
    /**
     * Starts true and is cleared only when the probe sees the provider copy the new message date
     * onto its thread; while false, no addresses are queued and flushing does nothing.
     */
    private static boolean needUpdateThread = true;
    /**
     * Distinct addresses whose threads still need a refresh; shared across instances and emptied
     * by flushPendingThreads.
     */
    private static List<String> pendingThreads = new LinkedList<String>();

    /**
     * Appended to every query here, so rows excluded by Zte5GMmsHepler.buildNot5GMmsSql are never
     * read or counted.
     */
    private static final String extraFilter = " AND "+ Zte5GMmsHepler.buildNot5GMmsSql();

    public int type;
    public String messageBody;
    public String dateText;
    public String address;
    public String dataMillisString;
    public String subject;
    public int read;
    public String simID;
    public int locked;
    public boolean useSubId = false;
    public boolean useSimId = false;
    public boolean useSimIndex = false;
    public boolean usePhoneId = false;
    private Context context;
    /**
     * Reused across fillValues calls and returned by getContentValues, so it always holds the last
     * message filled.
     */
    private ContentValues values = null;
    private static final String TAG = "MessageSmsInterface";
    private int msgCount;
    /**
     * Static count of restored messages skipped as duplicates, shared by all instances.
     */
    public static int repeatCount = 0;

    public boolean simpleFlag = false;
    public boolean useServiceDate = false;
    private List<String> addressFilter = null;
    /**
     * Lets querySms retry once per instance after a failed query.
     */
    private boolean retryOnError = true;

    public MessageSmsInterface(Context context) {
        this.context = context;

        // Each ApplicationConfig flag decides whether fillValues writes the SIM value into one
        // extra column (sub_id, sim_id, sim_index with rev_date, phone_id) or adds service_date.
        useSubId = ApplicationConfig.getInstance().isEnableCheck();
        useSimId = ApplicationConfig.getInstance().isEnableLog();
        useSimIndex = ApplicationConfig.getInstance().isEnableProgress();
        usePhoneId = ApplicationConfig.getInstance().isEnableNotify();
        useServiceDate = ApplicationConfig.getInstance().isEnableVerify();
    }
    private void addPendingThread(String address) {
        // The probe must run first so needUpdateThread is settled before anything is queued.
        probeSmsInsertion();
        if (needUpdateThread == false) {
            return;
        }
        if (address == null) {
            return;
        }
        // Linear duplicate check keeps each address in the list only once.
        for (String temp : pendingThreads) {
            if (temp.equals(address)) {
                return;
            }
        }
        pendingThreads.add(address);
        // Flushes when a fifth distinct address arrives; up to four stay queued until
        // flushPendingThreads is called directly.
        if (pendingThreads.size() > 4) {
            flushPendingThreads();
        }
    }

    // Inserts a temporary sms once to find out whether the provider updates the thread date itself
    private void probeSmsInsertion() {
        if (probeDone)
            return;
        // Set before the insert, so a failed insert is not retried and needUpdateThread keeps its
        // default of true.
        probeDone = true;

        ContentValues values = new ContentValues();
        values.put("address", "20101110118764");
        values.put("read", 1);
        values.put("type", 1);
        values.put("body", "b");
        long date = System.currentTimeMillis() - 1000;
        values.put("date", date);
        Uri contentUri = Uri.parse("content://sms/");
        Uri uri = context.getContentResolver().insert(contentUri, values);
        // No row was created, so there is nothing to check or delete.
        if (uri == null) {
            return;
        }
        try {
            checkNeedUpdateThread(date, uri);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.out.println("SMS: bNeedUpdateThreadOurself: " +
                    needUpdateThread);
            // The probe row is deleted whether the check succeeded or threw, so it never stays in
            // the user's messages.
            context.getContentResolver().delete(uri, null, null);
        }
    }

    private boolean checkNeedUpdateThread(long date, Uri uri) {
        Cursor smsCursor = null;
        Cursor threadCursor = null;
        try {
            smsCursor = context.getContentResolver().query(uri, null, null,
                    null, null);
            // Reads back the inserted row to learn which thread the provider assigned it to.
            if (smsCursor != null && smsCursor.moveToFirst()
                    && smsCursor.getCount() >= 1) {
                String threadId = smsCursor.getString(smsCursor
                        .getColumnIndex("thread_id"));
                // The threads table is queried with simple=true and filtered by that thread id.
                Uri uri2 = Telephony.Threads.CONTENT_URI.buildUpon()
                        .appendQueryParameter("simple", "true").build();

                threadCursor = context.getContentResolver().query(uri2, null,
                        "_id=?", new String[]{threadId}, null);
                if (threadCursor != null && threadCursor.moveToFirst()
                        && threadCursor.getCount() >= 1) {
                    long dateThread = threadCursor.getLong(threadCursor
                            .getColumnIndex("date"));
                    // An equal thread date means the provider already updates thread dates on
                    // insert, so the manual refresh is turned off.
                    if (dateThread == date) {
                        needUpdateThread = false;
                    }
                } else {
                    return needUpdateThread;
                }
            } else {
                return needUpdateThread;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (smsCursor != null) {
                smsCursor.close();
            }
            if (threadCursor != null) {
                threadCursor.close();
            }
        }
        ASlog.debugMsg("bNeedUpdateThreadOurself = " + needUpdateThread);
        return needUpdateThread;
    }

    /**
     * Builds the insert columns from the public fields; clearing the reused values first keeps
     * columns of the previous message from leaking into this one.
     */
    private void fillValues() throws ParseException, NullPointerException {
        // The pattern has second precision and no time zone, so parsing uses the device's default
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        if(values == null){
            values = new ContentValues();
        }
        values.clear();
        values.put("address", address);
        values.put("type", String.valueOf(type));
		values.put("read", String.valueOf(read));
        // simID is overwritten by the converted value, so calling fillValues again converts it a
        // second time.
        simID = CommonFunctions.convertSimId(simID, context);
        if (useSubId) {
            values.put("sub_id", String.valueOf(simID));
        }
        if (useSimId) {
            values.put("sim_id", String.valueOf(simID));
        }
        if (useSimIndex) {
            values.put("sim_index", String.valueOf(simID));
            values.put("rev_date",
                    String.valueOf(sdf.parse(dateText).getTime()));
        }
        if (usePhoneId) {
            values.put("phone_id", String.valueOf(simID));
        }

        values.put("body", messageBody);
        String date = dataMillisString;
        // Millisecond text from backup wins; only when it is null or empty is the date rebuilt
        // from dateText, at whole-second precision.
        if (TextUtils.isEmpty(dataMillisString)) {
            date = String.valueOf(sdf.parse(dateText).getTime());
        }

        values.put("date", date);
        if (useServiceDate) {
            values.put("service_date", date);
        }
        values.put("subject", subject);
        values.put("locked", String.valueOf(locked));
        values.put("seen", "1");
    }

    private String buildSelection() {
        String selection = "";
        String selection_date = "";
        String selection_subject = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            selection += "type ='" + String.valueOf(type) + "' AND ";
            // dateText has only second precision, so the window [t, t+999] matches any millisecond
            // within that second. For example, t=5000 matches dates 5000 to 5999.
            selection_date = "date >= "
                    + String.valueOf(sdf.parse(dateText).getTime()) + " AND " +
                    "date <= " + String.valueOf(sdf.parse(dateText).getTime() + 999);
            selection += selection_date;
            selection += " AND ";
            if (null != messageBody && messageBody.length() > 0) {
                // Single quotes are doubled so the text stays one SQL string literal; for example
                // it's becomes it''s.
                selection += "body ='" + messageBody.replace("'", "''") + "'";
            } else {
                // An empty body matches rows whose body is either NULL or an empty string.
                selection += "(body is null OR body=\"\")";
            }
            selection += " AND ";
            if (null != subject && subject.length() > 0) {
                selection_subject = "subject='" + subject.replace("'", "''") + "'";
                selection += selection_subject;
            } else {
                selection += "(subject is null OR subject=\"\")";
            }
            selection += " AND ";
            // String.valueOf turns a null address into the text null rather than failing.
            selection += "address = '" + String.valueOf(address).replace("'", "''") + "'";
        } catch (Exception e) {
            ASlog.debugTagged("MessageSms", e.getMessage());
        }
        return selection;
    }

    private String getThreadId(Cursor cursor) {
        String threadId = null;
        if ((cursor != null) && (cursor.moveToFirst())) {
            threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
        }
        return threadId;
    }

    /**
     * Returns 8194 when the provider gives no URI or an exception other than SQLiteFullException
     * occurs, 8196 for SQLiteFullException, and 8193 after a successful insert.
     */
    private int insertSms() {
        try {
            fillValues();

            Uri contentUri = Uri.parse("content://sms/");
            Uri uri = context.getContentResolver().insert(contentUri, values);
            if (uri == null) {
                ASlog.errorTagged(TAG, "uri is null");
                return 8194;
            }
            // Only successful inserts queue their address for a thread refresh.
            addPendingThread(address);
            return 8193;
        } catch (SQLiteFullException e) {
            e.printStackTrace();
            ASlog.errorWithThrowable(TAG, "SQLiteFullException",e);
            return 8196;
        } catch (Exception e) {
            e.printStackTrace();
            ASlog.errorWithThrowable(TAG, "Exception",e);
            return 8194;
        }
    }

    /**
     * Runs the duplicate check only when skip-repeat is on and the cache option is off; a skipped
     * duplicate returns the same code as a successful insert.
     */
    public int saveSms() {
        try {
            if (ApplicationConfig.getInstance().isSkipRepeatSms()) {
                if (!ApplicationConfig.getInstance().isEnableCache() && hasExistingSms()) {
                    ++ repeatCount;
                    ASlog.debugTagged(TAG, "repeatCount=" + repeatCount + ", sms is exist, messageBody=\"" + messageBody + "\"");
                    return 8193;
                }
            }
            return insertSms();
        } catch (Exception e) {
            e.printStackTrace();
            ASlog.errorWithThrowable(TAG, "Exception",e);
            return 8194;
        }
    }

    /**
     * Inserts a minimal sms and returns the id of the new row, or null.
     */
    public String insertAndGetId() {
        String resId = null;
        // Uses a local ContentValues, so the shared values built by fillValues is left untouched.
        ContentValues  values = new ContentValues();
        try {
            values.put("address", address);
            values.put("type", String.valueOf(type));
            values.put("body", messageBody);
            values.put("read", "1");
            Uri contentUri = Uri.parse("content://sms/");
            Uri uri = context.getContentResolver().insert(contentUri, values);
            if (uri != null) {
                // parseId reads the numeric last path segment of the returned row URI.
                long idLong = ContentUris.parseId(uri);
                resId = String.valueOf(idLong);
            }
        } catch (SQLiteFullException e) {
            ASlog.debugTagged("MessageSms", e.getMessage());
        } catch (Exception e) {
            ASlog.debugTagged("MessageSms", e.getMessage());
        }
        return resId;
    }

    public Boolean deleteSms(String uid) {
        Cursor threadCursor = null;
        try {
            Uri uri = Uri.parse("content://sms/");
            String selection = "_id = ?";
            // Queries first so the method can report whether a row with this id existed before
            // deleting it.
            threadCursor = context.getContentResolver().query(uri,
                    new String[]{"thread_id"}, selection, new String[]{uid}, null);
            if ((threadCursor != null) && (threadCursor.moveToFirst())) {

                // The delete targets the row URI built from uid, so each pass of the loop deletes
                // that same row.
                do {
                    context.getContentResolver().delete(
                            Uri.parse("content://sms/" + uid), null, null);
                } while (threadCursor.moveToNext());
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            ASlog.debugTagged("MessageSms", e.getMessage());
        } finally {
            closeCursor(threadCursor);
        }
        return false;
    }

    @SuppressLint("Range")
    public boolean readFromCursor(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        try {
            address = cursor.getString(cursor.getColumnIndex("address"));
            if (!TextUtils.isEmpty(address)) {
                // Spaces are removed from the address, so a stored 123 456 becomes 123456.
                address = address.replaceAll(" ", "");
            }
            messageBody = cursor.getString(cursor.getColumnIndex("body"));
            if (messageBody != null) {
                // NUL characters are stripped from the body text.
                messageBody = messageBody.replace("\0", "");
            }
            read = Integer.parseInt(cursor.getString(cursor.getColumnIndex("read")));
            subject = cursor.getString(cursor.getColumnIndex("subject"));
            locked = Integer.parseInt(cursor.getString(cursor
                    .getColumnIndex("locked")));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            // Trimming guards the Long.parseLong below; dateText keeps only whole seconds, while
            // dataMillisString keeps the exact milliseconds for fillValues.
            dataMillisString = cursor.getString(cursor.getColumnIndex("date")).trim();
            dateText = sdf.format(new Date((Long.parseLong(dataMillisString))));
            simID = CommonFunctions.resolveSimId(cursor, context);
            return true;
        } catch (Exception e) {
            ASlog.debugTagged("MessageSms", e.getMessage());
            return false;
        }
    }

    /**
     * Returns an open cursor the caller must close, or null if the query failed twice.
     */
    public Cursor querySms(boolean noEmpty) {
        String selection;
        Cursor cursor = null;

        if (noEmpty) {
            // Only types 1 and 2 are read; noEmpty also drops rows without a thread.
            selection = "thread_id is not null AND (type=1 OR type=2)";
        } else {
            selection = "(type=1 OR type=2)";
        }
        selection += extraFilter;
        if (addressFilter != null) {
            // Opens an IN list whose first element is 0; the closing parenthesis comes from the
            // group-by suffix appended below.
            selection += " AND address IN ( 0,'";
            for (int i = 0; i < addressFilter.size(); i++) {
                selection += CommonFunctions.formatPhoneNumber(addressFilter
                        .get(i));
                if (addressFilter.size() > 1
                        && i != (addressFilter.size() - 1)) {
                    selection = selection.replace(")", ",'");
                }
            }
        }
        String sortOrder = "date asc";
        try {
            // The suffix closes the selection's parentheses before GROUP BY and leaves the last
            // one open, so it only forms valid SQL if the provider wraps the selection in
            // parentheses; grouping by date, body, type and address collapses duplicate rows into
            // one.
            selection += ") group by (date),(body),(type),(address";
            Uri uri = Uri.parse("content://sms/");
            cursor = context.getContentResolver().query(uri, null, selection,
                    null, sortOrder);
        } catch (Exception e) {
            ASlog.debugTagged("MessageSms", e.getMessage());
            // The retry clears noEmpty and the flag, so a second failure returns null instead of
            // recursing again.
            if (retryOnError) {
                retryOnError = false;
                cursor = querySms(false);
            }
        }

        return cursor;
    }

    /**
     * Counts inbox and sent separately and stores the total for getEstimatedSize, which should run
     * after this.
     */
    public int countSms() {
        msgCount = countMessages("content://sms/inbox");
        msgCount += countMessages("content://sms/sent");
        return msgCount;
    }

    public long getEstimatedSize() {
        ASlog.debugTagged("backup", "getSmsMessageCount " + msgCount);
        // For example, 3 messages give 3 * 2048 + 524288 = 530432 bytes, and 0 messages give 0.
        int SMS_FIXED_SIZE = 2 * 1024;    // Fixed size for a single message
        int SMS_VARIABLE_SIZE = 512 * 1024;    // Added once when there are messages

        return msgCount * SMS_FIXED_SIZE +
                (msgCount > 0 ? SMS_VARIABLE_SIZE : 0); // has messages
    }

    public ContentValues getContentValues() {
        try {
            fillValues();
        } catch (SQLiteFullException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Still returns the shared values when filling failed, so it may hold only some columns or
        // those of the previous message.
        return values;
    }

    /**
     * Counts grouped rows for the given URI, so duplicates count once; returns 0 when the query
     * fails or returns no cursor.
     */
    public int countMessages(String uriString) {
        int recordNum = 0;
        Cursor cursor = null;
        String query = "thread_id is not null ";

        query += extraFilter;
        if (addressFilter != null) {
            query += " AND address IN ( 0,'";
            for (int i = 0; i < addressFilter.size(); i++) {
                query += CommonFunctions.formatPhoneNumber(addressFilter.get(i));
                if (addressFilter.size() > 1
                        && i != (addressFilter.size() - 1)) {
                    query = query.replace(")", ",'");
                }
            }
        }
        String order = "date desc";
        try {
            // group by to filter duplicate messages
            query += ") group by (date),(body),(type),(address";
            Uri uri = Uri.parse(uriString);
            cursor = context.getContentResolver().query(uri, null, query, null,
                    order);
            if (cursor != null) {
                recordNum = cursor.getCount();
            }
        } catch (Exception e) {
            ASlog.debugTagged("MessageSms", "exception:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return recordNum;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns the thread id of the SMS row with this id, or null when no row matches or the query
     * fails.
     */
    public String getThreadIdById(String uid) {
        String result = null;
        Cursor threadCursor = null;
        try {
            Uri uri = Uri.parse("content://sms/");
            String selection = "_id = ?";
            threadCursor = context.getContentResolver().query(uri,
                    new String[]{"thread_id"}, selection, new String[]{uid}, null);
            result = getThreadId(threadCursor);
        } catch (Exception e) {
            ASlog.debugTagged("MessageSms", e.getMessage());
        } finally {
            closeCursor(threadCursor);
        }
        return result;
    }

    public boolean hasExistingSms() {
        boolean result = false;
        Cursor cursor = null;
        try {
            String selection = buildSelection();
            Uri uri = Uri.parse("content://sms/");

            cursor = context.getContentResolver().query(uri, null, selection,
                    null, null);
            // Any matching row counts as an existing copy of the current message.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                result = true;
            }
        } catch (Exception e) {
            ASlog.errorTagged("MessageSms", e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    public boolean updateAllThreads() {
        try {
            // Sends an update with empty values to this URI and reports true when the provider
            // says any rows changed.
            Uri contentUri = Uri.parse("content://mms-sms/updateAllThreads");
            ContentValues values = new ContentValues();
            int count = context.getContentResolver().update(contentUri, values, null, null);
            return count != 0;
        } catch (Exception e) {
            ASlog.debugTagged("MessageSms", e.getMessage());
            return false;
        }
    }

    // Inserts and deletes a temporary sms per address so that the provider refreshes those threads
    public void flushPendingThreads() {
        // Does nothing when the probe found that the provider updates threads itself, or when the
        // queue is empty.
        if (needUpdateThread == false) {
            return;
        }
        if (pendingThreads.size() < 1) {
            return;
        }
        System.out.println("SMS: updateThreadsByList size: " +
                pendingThreads.size());

        try {
            ContentValues values = new ContentValues();
            values.put("read", 1);
            values.put("type", 1);
            values.put("body", "b");
            // One timestamp is shared by every temporary row in this flush.
            long date = System.currentTimeMillis();
            values.put("date", date);
            Uri contentUri = Uri.parse("content://sms/");
            for (String address : pendingThreads) {
                // Only the address changes between inserts; each temporary row is deleted right
                // after it is created, so no extra messages stay behind.
                values.put("address", address);
                Uri uri = context.getContentResolver().insert(contentUri, values);
                if (uri != null) {
                    context.getContentResolver().delete(uri, null, null);
                }
            }
        } catch (Exception e) {
            ASlog.debugTagged("MessageSms", e.getMessage());
        }
        // The queue is emptied even if an insert or delete threw, so a failed refresh is not
        // retried.
        pendingThreads.clear();
    }
}
