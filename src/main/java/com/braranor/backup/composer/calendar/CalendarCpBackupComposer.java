/*
 * Backs up calendar events as a single JSON array in a file named calendar under the output path,
 * the file CalendarCpRestoreComposer reads back. isRemote must run first. It creates the
 * CalendarInterface, stores the event count in errorCount and the interface's own size estimate in
 * startTime, and sets paused so repeat calls do nothing. prepareOutputDir then queries the events
 * provider and turns each row into a JSON object, adding a reminders entry where the row has an
 * alarm. It then writes the whole array in one go.
 */
package com.braranor.backup.composer.calendar;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.braranor.backup.composer.BackupComposer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.vxx.vcs.CalendarInterface;
import com.braranor.log.ASlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarCpBackupComposer extends BackupComposer {
    private static String TAG = "CalendarCpBackupComposer";

    /**
     * Null until isRemote assigns it; queryCalendarEvents dereferences it.
     */
    CalendarInterface calendarInterface = null;

    public CalendarCpBackupComposer(Context context, String rootPath) {
        super(context);
        setBackupPath(rootPath);
        this.dataType = DataType.CALENDAR;
        this.logTag = "Calendar";
    }

    private JSONArray queryCalendarEvents() {
        // These are CalendarContract.Events column names; only the columns the cursor actually
        // returns are copied below.
        String[] proj = new String[]{
                "_id",
                "title",
                "eventLocation",
                "description",
                "dtstart",
                "dtend",
                "duration",
                "eventTimezone",
                "lastDate",
                "allDay",
                "rrule",
                "hasAlarm",
                "_sync_id",
                "rdate",
                "exrule",
                "exdate"};

        JSONArray jsonArray = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = calendarInterface.queryLocalEvents(Uri.parse(CalendarInterface.eventsUri), proj);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    // Only string and integer values are copied; null, float and blob values are
                    // left out, so on restore those keys are missing and the opt* defaults apply.
                    for (String columnName : cursor.getColumnNames()) {
                        int index = cursor.getColumnIndex(columnName);
                        int type = cursor.getType(index);
                        switch (type) {
                            case Cursor.FIELD_TYPE_STRING:
                                jsonObject.put(columnName, cursor.getString(index));
                                break;

                            case Cursor.FIELD_TYPE_INTEGER:
                                jsonObject.put(columnName, cursor.getLong(index));
                                break;
                        }
                    }
                    // optInt yields 0 when hasAlarm was left out, so reminder minutes are fetched
                    // only for rows that stored 1.
                    int hasAlarm = jsonObject.optInt(CalendarContract.Events.HAS_ALARM);
                    if (hasAlarm == 1) {
                        List<String> reminderList = calendarInterface.getReminderMinutes(jsonObject.getString(CalendarContract.Events._ID));
                        String reminder = "";
                        // Minutes are joined with ';' and the trailing separator is cut off, e.g.
                        // ["10", "30"] gives "10;30;" then "10;30"; an empty list adds no
                        // reminders key.
                        if (reminderList.size() > 0) {
                            for (String s : reminderList) {
                                reminder += s + ";";
                            }
                            jsonObject.put("reminders", reminder.substring(0, reminder.length() - 1));
                        }
                    }
                    jsonArray.put(jsonObject);
                    incrementProgress();
                } while (cursor.moveToNext() && !cursor.isAfterLast());
            }
        } catch (Exception e) {
            // An exception stops reading further rows, but the objects already added are still
            // returned and written.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return jsonArray;
    }

    private int writeJsonFile(JSONArray jsonArray) {
        ASlog.d("calendar compose write json=" + jsonArray);
        // An empty array, including one left empty because the query failed, yields 8194 and no
        // file is written.
        if (jsonArray == null || jsonArray.length() == 0) {
            return 8194;
        }
        try {
            String outFile = getOutPath() + "calendar";
            File file = new File(outFile);
            // Any earlier backup file at the same path is removed before the new one is written.
            if (file.exists()) {
                file.delete();
            }

            try (FileOutputStream writerStream = new FileOutputStream(file)) {
                // getBytes encodes with the platform default charset.
                writerStream.write(jsonArray.toString().getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 8194;
        }
        ASlog.d(TAG, "lwp backup compose end");
        return 8193;
    }

    @Override
    public int prepareOutputDir() {
        int result = super.prepareOutputDir();
        if (result != 0)
            return result;

        // errorCount is the count taken in isRemote; zero events skip the query and return 8197.
        if (this.errorCount < 1)
            return 8197;

        JSONArray jsonArray = queryCalendarEvents();

        int composeResult = writeJsonFile(jsonArray);
        ASlog.d("calendar compose ret =" + composeResult);
        return composeResult;

    }

    @Override
    public boolean isRemote() {
        if (this.paused)
            return true;

        calendarInterface = new CalendarInterface(context);
        this.errorCount = calendarInterface.countEvents();
        long totalSize = calendarInterface.estimateEventsSize();
        startTime = totalSize;
        super.paused = true;
        return true;
    }

    @Override
    public String getSubFolder() {
        return "Calendar";
    }
}
