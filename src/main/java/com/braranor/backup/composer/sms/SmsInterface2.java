package com.braranor.backup.composer.sms;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import com.braranor.log.ASlog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SmsInterface2 {
    /**
     * Keyed by content, so two added rows with equal address, date and body leave only the later
     * one.
     */
    Map<AddressDateEntry, ContentValues> pendingValues = new HashMap<>();
    HashSet<ContentValues> insertList = new HashSet<>();//用于存放插入数据库的value集合
    /**
     * Sets the number of rows per duplicate query and the pendingValues size that triggers a
     * check. The fallbacks lower it to 300 or 1, and it stays lowered for later calls.
     */
    private int maxQueryDepth = 990;
    /**
     * Counts rows handed to bulkInsert since the last broadcast, whether or not the insert
     * succeeded.
     */
    private int insertedCount = 0;

    private Context context;

    public SmsInterface2(Context context) {
        this.context = context;
    }

    private void bulkInsertTempValues(HashSet<ContentValues> tempValues) {
        ASlog.debug("SmsInterface2","bulkInsertTempValues :" + tempValues.size());
        if (tempValues.size() == 0) {
            return;
        }

        ContentValues[] values = new ContentValues[tempValues.size()];
        tempValues.toArray(values);//将sets集合存储到数组中

        //只往数据库插入一次数据
        try {
            int resultCount = context.getContentResolver().bulkInsert(Uri.parse("content://sms/"), values);
            ASlog.debug("SmsInterface2","bulkInsertTempValues result count:" + resultCount);
        } catch (SQLiteFullException sqLiteFullException) {
            ASlog.exception("SmsInterface2","bulkInsertTempValues SQLiteFullException:", sqLiteFullException);
        } catch (Exception e) {
            ASlog.exception("SmsInterface2","bulkInsertTempValues error:", e);
            for (ContentValues value : tempValues) {
                context.getContentResolver().insert(Uri.parse("content://sms/"), value);
            }//批量插入出错时逐条插入
        }

        tempValues.clear();//清空临时集合

        insertedCount += values.length;
        // Example: 450 queued rows go out as 200, 200 and 50, with a broadcast after each of the
        // first two batches and 50 left counted.
        if (insertedCount >= 200) {
            sendRestoredBroadcast("start");
            insertedCount = 0;
        }
    }

    private void flushInsertList() {
        if (insertList.isEmpty()) {
            return;
        }

        HashSet<ContentValues> tempValues = new HashSet<>();

        // bulkInsertTempValues empties tempValues, so this loop refills it for the next batch, and
        // the last call sends any remainder.
        for (ContentValues values : insertList) {
            tempValues.add(values);
            if (tempValues.size() >= 200) {//将数据分批插入
                bulkInsertTempValues(tempValues);
            }
        }

        bulkInsertTempValues(tempValues);

        insertList.clear();//插入完成后清空列表
    }

    /**
     * Second attempt with 300-entry queries. If that also fails, a last pass runs one entry per
     * query, and a failure there is only logged.
     */
    private void removeDuplicationFallback() {
        try {
            maxQueryDepth = 300;
            // Runs over all of pendingValues again, so entries from batches that succeeded before
            // the failure are re-added; as the same objects, the set keeps one copy each.
            removeDuplication();
        } catch (SQLiteException sqLiteException) {
            ASlog.exception("SmsInterface2","removeDuplication 300  error:", sqLiteException);
            removeDuplicationSingle();
        }
    }

    private void removeDuplicationSingle() {
        try {
            maxQueryDepth = 1;
            removeDuplication();
        } catch (SQLiteException sqLiteException) {
            ASlog.exception("SmsInterface2","removeDuplication 1  error:", sqLiteException);
        }
    }

    private void removeDuplication() {
        ASlog.debug("SmsInterface2", "removeDuplication maxQueryDepth:" + maxQueryDepth);

        HashMap<AddressDateEntry, ContentValues> tmpMap = new HashMap<>();

        for (Map.Entry<AddressDateEntry, ContentValues> entry : pendingValues.entrySet()) {
            tmpMap.put(entry.getKey(), entry.getValue());
            // Splits the pending rows into queries of at most maxQueryDepth entries, and the
            // remainder goes in a last, smaller query.
            if (tmpMap.size() >= maxQueryDepth) {
                queryDuplicates(tmpMap);
                tmpMap.clear();
            }
        }

        if (tmpMap.size() > 0) {
            queryDuplicates(tmpMap);
            tmpMap.clear();
        }
    }

    /**
     * Builds one selection from a parenthesized group per entry, joined by " or ", and binds only
     * the non-null fields. For example, two entries where one has a null address give "(address is
     * null and date=? and body=?) or (address=? and date=? and body=?)" with four arguments.
     */
    private void queryDuplicates(HashMap<AddressDateEntry, ContentValues> tmpMap) {
        StringBuffer query = new StringBuffer();

        List<Object> queryArgs = new ArrayList<>();

        int size = tmpMap.size();
        ASlog.debug("SmsInterface2","removeDuplication check size:" + size);

        int index = 0;
        for (AddressDateEntry addressDateEntry : tmpMap.keySet()) {
            query.append("(");

            if (addressDateEntry.address == null) {
                query.append("address is null");
            } else {
                query.append("address=?");
                queryArgs.add(addressDateEntry.address);
            }

            query.append(" and ");

            if (addressDateEntry.date == null) {
                query.append("date is null");
            } else {
                query.append("date=?");
                queryArgs.add(addressDateEntry.date);
            }

            query.append(" and ");

            if (addressDateEntry.body == null) {
                query.append("body is null");
            } else {
                query.append("body=?");
                queryArgs.add(addressDateEntry.body);
            }

            query.append(")");

            index++;
            if (index < size) {
                query.append(" or ");
            }
        }

        HashSet<AddressDateEntry> finaled = new HashSet<>();

        String arg = query.toString();

        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/"), null, arg, queryArgs.toArray(new String[queryArgs.size()]), null);

        // Each returned row is rebuilt as an AddressDateEntry from the column strings, so a
        // pending row is a duplicate only if its values read as the same strings.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            int address = cursor.getColumnIndex("address");
            int date = cursor.getColumnIndex("date");
            int body = cursor.getColumnIndex("body");

            do {
                String address1 = cursor.getString(address);
                String date1 = cursor.getString(date);
                String body1 = cursor.getString(body);
                AddressDateEntry finalEntry = new AddressDateEntry(address1, date1, body1);

                finaled.add(finalEntry);
            } while (cursor.moveToNext());
        }

        // Removing the matched keys leaves only rows absent from the provider, and their values
        // are then queued for insertion.
        tmpMap.keySet().removeAll(finaled);//找出tmpMap中需要insert的数据

        ASlog.debug("SmsInterface2","duplications size:" + finaled.size() + ",tmpMap left:" + tmpMap.keySet().size());

        insertList.addAll(tmpMap.values());//将需要插入的数据加入insertList

        cursor.close();
        tmpMap.clear();
    }

    private void sendRestoredBroadcast(String state) {
        try {
            ASlog.debug("SmsInterface2","send send sms restored Broadcast");
            // Explicit broadcast limited to the com.android.messaging package and carrying the
            // state extra; errors while sending are logged and ignored.
            Intent smsRestoredIntent = new Intent("com.android.messaging.recovery_messaging");
            smsRestoredIntent.setPackage("com.android.messaging");
            smsRestoredIntent.putExtra("state", state);
            context.sendBroadcast(smsRestoredIntent);
            ASlog.debug("SmsInterface2","send sms resore broadcast OK");
        } catch (Exception e) {
            ASlog.exception("SmsInterface2","send sms resore broadcast error:", e);
        }
    }

    public void addValues(ContentValues values) {
        String address = values.getAsString("address");
        String date = values.getAsString("date");
        String body = values.getAsString("body");

        AddressDateEntry entry = new AddressDateEntry(address, date, body);

        pendingValues.put(entry, values);

        // Once the batch fills, duplicates are checked, with smaller queries after an
        // SQLiteException, and pendingValues is emptied in every case.
        if (pendingValues.size() >= maxQueryDepth) {
            try {
                removeDuplication();
            } catch (SQLiteException sqLiteException) {
                ASlog.exception("SmsInterface2", "removeDuplication 990  error:", sqLiteException);
                removeDuplicationFallback();
            } finally {
                pendingValues.clear();
            }
        }

        // insertList is flushed as soon as a check leaves it with 200 or more rows.
        if (insertList.size() >= 200) {
            flushInsertList();
        }
    }

    /**
     * Final step: checks whatever is still pending and inserts everything queued, including
     * batches below the 200 threshold.
     */
    public void insertLeftValues() {
        ASlog.debug("SmsInterface2","insertLeftValues :" + pendingValues.size() + ",insertList=" + insertList.size());
        if (pendingValues.size() > 0) {
            try {
                removeDuplication();
            } catch (SQLiteException sqLiteException) {
                ASlog.exception("SmsInterface2", "removeDuplication 990  error:", sqLiteException);
                removeDuplicationFallback();
            }
        }

        flushInsertList();
    }

    /**
     * Content key for matching rows. equals and hashCode cover all three fields, nulls included,
     * while toString shows address and date only.
     */
    class AddressDateEntry {

        String address;
        String date;
        String body;

        AddressDateEntry(String address, String date, String body) {
            this.address = address;
            this.date = date;
            this.body = body;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            AddressDateEntry entry = (AddressDateEntry) o;
            return Objects.equals(address, entry.address) &&
                    Objects.equals(date, entry.date) && Objects.equals(body,entry.body);
        }

        @Override
        public int hashCode() {
            return Objects.hash(address, date, body);
        }

        @Override
        public String toString() {
            return "AddressDateEntry{" +
                    "address='" + address + '\'' +
                    ", date='" + date + '\'' +
                    '}';
        }
    }
}
