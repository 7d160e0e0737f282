/*
 * Backs up and restores the call log through the call_log provider, optionally limited to a list
 * of phone numbers. restoreRows reads each backup row and keys it by number, date, duration and
 * type. It drops keys that already exist on the device and inserts the rest with bulkInsert in
 * batches of 150, converting each row to the columns the live provider reports. It returns 8195
 * when cancelled partway and 8193 otherwise, and advances the composer's progress once for each
 * skipped or queued row.
 */
package com.braranor.backup.format.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.log.ASlog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CalllogDataDBBackup extends DBBackup
{

    private String[] columnNames = null;
    // 非空时只选取这些号码的通话记录
    private List<String> phoneNumbers;
    private boolean hasRun;

    /**
     * phoneNumbers is kept as given and is read only by getSelection.
     */
    public CalllogDataDBBackup(Composer composer,List<String> phoneNumbers)
    {
        super(composer);
        hasRun = false;
        logTag = "CalllogDataDBBackup";
        this.phoneNumbers = phoneNumbers;
    }

    /**
     * Reads number, date, duration and type of every call on the device into key ContentValues,
     * then removes those keys from insertmaps. This relies on ContentValues equality over its
     * contents. A query error is printed and leaves the map untouched, and the method always
     * returns null.
     */
    private List<ContentValues> removeExisting(Uri uri,Map<ContentValues,ContentValues> insertmaps
    ){
        List<ContentValues> queryResult = new LinkedList<ContentValues>();
        try
        {
            Cursor c = context.getContentResolver().query(
                    uri,
                    null, null, null, null);
            if (c != null)
            {
                if (c.getCount() > 0)
                {
                    c.moveToFirst();
                    int numberPosition = c.getColumnIndex("number");
                    int datePosition = c.getColumnIndex("date");
                    int durationPosition = c.getColumnIndex("duration");
                    int typePosition = c.getColumnIndex("type");
                    while (!c.isAfterLast())
                    {
                        String number = c.getString(numberPosition);
                        String date = c.getString(datePosition);
                        String duration = c.getString(durationPosition);
                        String type = c.getString(typePosition);
                        c.moveToNext();

                        ContentValues key = new ContentValues();
                        key.put("number", number);
                        key.put("date", date);
                        key.put("duration",duration);
                        key.put("type",type);
                        queryResult.add(key);
                    }
                }
                c.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // A backup call with the same number, date, duration and type strings as a device call is
        // removed here, so it is not inserted again.
        insertmaps.keySet().removeAll(queryResult);
        ASlog.debugMsg("cltrace checkUserDataIsExist insertMaps after remove size="+insertmaps.size()+",queryResult size="+queryResult.size());
        return null;
    }

    /**
     * Converts every queued row and then clears the list, so the caller can keep filling the same
     * list. The converted array goes to the provider in one bulkInsert call.
     */
    private void bulkInsertBatch(List<ContentValues> insertList) throws Exception {
        ContentValues[] values = new ContentValues[insertList.size()];
        int index = 0;
        for (ContentValues v : insertList) {

            values[index] = convertValues(context, v);

            index++;
        }
        insertList.clear();
        context.getContentResolver().bulkInsert(getContentUri(), values);
    }

    @Override
    protected int restoreRows(Cursor localCursor, boolean backupEmpty) throws Exception
    {
        ContentValues localValues;
        String[] dbColumns = !backupEmpty? this.getColumns():null ;
        // Keyed by the four key fields, so backup rows sharing a key collapse to the last one
        // read.
        Map<ContentValues,ContentValues> insertmaps = new HashMap<ContentValues,ContentValues>();

        // The cursor must already be on a row, because the body runs before the first moveToNext.
        do
        {
            localValues = new ContentValues();
            localValues.clear();


            DBProvider dbProvider = new DBProvider(context, getContentUri());

            localValues = dbProvider
                    .readColumns(localCursor, dbColumns, false);

            ContentValues key = new ContentValues();

            key.put("number", localValues.getAsString("number"));
            key.put("date", localValues.getAsString("date"));
            key.put("duration",localValues.getAsString("duration"));
            key.put("type",localValues.getAsString("type"));

            // Invalid rows still advance progress. In a do-while, continue jumps to the moveToNext
            // test, so the loop still moves on.
            if (!isValidRow(localValues))
            {
                composer.incrementProgress();
                continue;
            }
            insertmaps.put(key,localValues);

        } while (localCursor.moveToNext());
        // drop rows that already exist on the device
        removeExisting(getContentUri(),insertmaps);
        if (insertmaps.size() > 0) {
            ASlog.debugMsg("cltrace insert begin......"+insertmaps.size());
            List<ContentValues> insertList = new ArrayList<>();

            // Rows are inserted in HashMap iteration order, not in backup order.
            for (ContentValues v : insertmaps.values()) {
                if (isCancelled())
                {
                    insertmaps.clear();

                    insertList.clear();
                    // Rows already bulk-inserted before cancellation stay on the device.
                    return 8195;
                }

                insertList.add(v);

                composer.incrementProgress();

                // Flushes every 150 rows. For example, 400 rows give batches of 150, 150 and a
                // final 100.
                if (insertList.size() >= 150) {
                    bulkInsertBatch(insertList);
                }
            }

            // This test holds for any list size, so the final bulkInsert also runs when 0 rows
            // remain, for example after exactly 300.
            if (insertList.size() >= 0) {
                ASlog.debugMsg("cltrace last bulkInsert time................."+insertList.size());
                bulkInsertBatch(insertList);
                ASlog.debugMsg("cltrace last bulkInsert end.................");
            }
            ASlog.debugMsg("cltrace insert end.......................");

        }

        ASlog.debugMsg("cltracev thread  end bulkInsert...............................");

        // Also returned when every row already existed and nothing was inserted.
        return 8193;
    }

    @Override
    public String getDbFileName()
    {
        return "CallHistory.db";
    }

    @Override
    public String getTableName()
    {
        return "calls";
    }

    @Override
    public Uri getContentUri()
    {
        return Uri.parse("content://call_log/calls");
    }

    @Override
    public long getDefaultId()
    {
        long recordCount = this.getRecordCount();
        if (recordCount <= 0)
        {
            return 0;
        }
        else
        {
            // Estimates 5 KB plus 2 KB per record. For example, 10 records give 5120 + 20480 =
            // 25600.
            return 5 * 1024 + recordCount * 2 * 1024;
        }
    }

    @Override
    public ContentValues convertValues(Context context, ContentValues values)
    {
        ContentValues ret = new ContentValues();
        // Provider column names are fetched once and cached for every later row.
        if (columnNames == null) {
            Cursor c = context.getContentResolver().query(this.getContentUri(), null, null, null, null);
            columnNames = c.getColumnNames();
            c.close();
        }
        for (int i = 0; i < columnNames.length; i++) {
            // Only columns the live provider reports are kept, and each value is read as a String.
            String o = (String) values.get(columnNames[i]);
            if (o != null) {
                ret.put(columnNames[i], o);
            }
        }
        return ret;
    }

    @Override
    public List<String> getKeyColumns()
    {
        List<String> keys = new ArrayList<String>();
        // These four fields must match the ones removeExisting builds its keys from, or duplicate
        // detection stops matching.
        keys.add("number");
        keys.add("date");
        keys.add("duration");
        keys.add("type");
        return keys;
    }

    @Override
    public void onBeforeRestore(OkbDBInterface dbInterface)
    {

    }

    @Override
    public int getDbVersion()
    {
        String sdk = Build.VERSION.SDK;
        // API levels 14 and 15 give version 1, and all others give 0.
        if (sdk.equals("15") || sdk.equals("14"))
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    @Override
    public String[] getColumns()
    {
        return new String[] {
                "number", "date", "duration", "type","numbertype"
        };
    }

    @Override
    public String[] getSelectionArgs()
    {
        return null;
    }

    @Override
    public String getSelection()
    {
        // With no number list, only call types 1, 2, 3 and 5 are selected.
        if(phoneNumbers == null){
            return " type IN (1,2,3,5) ";
        } else{
            String number ="number IN ( 0 ,'";
            for(int i=0;i<phoneNumbers.size();i++){
                // Each number passes through CommonFunctions.formatPhoneNumber before it is
                // appended to the selection.
                number += CommonFunctions.formatPhoneNumber(phoneNumbers.get(i));
                if(phoneNumbers.size()>1){
                    if(i!=phoneNumbers.size()-1){
                        number = number.replace(")",",'");
                    }
                }
            }
            return number;
        }
    }
}
