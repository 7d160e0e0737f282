/*
 * Reads calendar events from the Android calendar content provider into a mutable record and
 * writes records back as new events with their reminders. The static blocks pick the provider URIs
 * once per process. loadEvent fills the public fields and reminder minutes from one row found by
 * id. insertEvent, or addEventOperations for batched writes, turns the current fields back into an
 * event row plus one reminder row per minute value. loadEventIds, getEventId and getEventsCount
 * walk and size the set of events, and every query falls through a cascade of selections until one
 * succeeds with rows.
 */
package com.braranor.backup.format.vxx.vcs;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.Time;

import com.braranor.log.ASlog;
import com.braranor.util.ApplicationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each instance holds one event record at a time; loadEvent resets every public record field
 * before reading, so values from a previous event never carry over.
 */
public class CalendarInterface {

    /**
     * URIs are static and fixed by the second static block, so every instance talks to the same
     * provider authority.
     */
    private static String calendarsUri;
    public static String eventsUri;

    private static String remindersUri;

    /**
     * Cached for the whole process by getCalendarId. It is shared by all instances and holds "-1"
     * when no calendar row was found.
     */
    private static String calendarId;

    public String syncId;
    public String title;
    public String location;
    public String description;
    public String startDate;
    public String endDate;
    public String timeZone;
    public String lastDate;
    public String duration;
    public int allDay;
    public int eventType;
    public String rrule;
    public String rdate;
    public String exrule;
    public String exdate;
    /**
     * Only the first reminderCount entries are used; insertReminders and addEventOperations index
     * up to reminderCount, so the array must be at least that long.
     */
    public String[] reminderMinutes;
    public int reminderCount;
    /**
     * Filled by loadEventIds in cursor order; eventIdCount bounds the indexes getEventId accepts.
     */
    private String[] eventIds;
    private int eventIdCount;
    /**
     * Shared by loadEvent and getEventsCount, and each of them closes it in its finally block.
     */
    private Cursor cursor;
    private Context context;
    /**
     * null until supportsEventType first runs, then the column index of eventType or -1; cached
     * statically so the probe query runs once.
     */
    static Integer eventTypeColumnIndex;

    static {
        calendarsUri = null;
        eventsUri = null;
        remindersUri = null;
    }


    private static final String weekDays[] =
            {
                    "MO", "TU", "WE", "TH", "FR", "SA", "SU"
            };


    static {
    	// Build.VERSION.SDK is a string and must be parsed. API level 8 and later use the
    	// com.android.calendar authority, while earlier levels use the bare calendar authority.
    	if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
    		calendarsUri = "content://com.android.calendar/calendars";
    		eventsUri = "content://com.android.calendar/events";
    		remindersUri = "content://com.android.calendar/reminders";
    	} else {
    		calendarsUri = "content://calendar/calendars";
    		eventsUri = "content://calendar/events";
    		remindersUri = "content://calendar/reminders";
    	}
        calendarId = null;
        eventTypeColumnIndex = null;
    }

    /**
     * set time zone to default,will be changed in loadEvent.
     */
    public CalendarInterface(Context c) {
        cursor = null;
        // Placeholder until loadEventFromCursor copies the stored eventTimezone, which may replace
        // it with null.
        timeZone = "Asia/Shanghai";
        context = c;
    }

    /**
     * Reads only the first row, looking up every column by name. Any exception while reading is
     * logged and turns into false. When hasAlarm is "1", the result is whatever loadReminders
     * returns.
     */
    private boolean loadEventFromCursor(Cursor cursor) {
        if (cursor == null) {
            return false;
        }

        String eventId = null;
        try {
            if (cursor.moveToFirst()) {
                eventId = cursor.getString(cursor.getColumnIndex("_id"));
                title = cursor.getString(cursor.getColumnIndex("title"));
                location = cursor.getString(cursor.getColumnIndex("eventLocation"));
                description = cursor.getString(cursor.getColumnIndex("description"));
                String start = cursor.getString(cursor.getColumnIndex("dtstart"));
                String end = cursor.getString(cursor.getColumnIndex("dtend"));
                String lastDate = cursor.getString(cursor.getColumnIndex("lastDate"));

                String timeZone = cursor.getString(cursor.getColumnIndex("eventTimezone"));
                String duration = cursor.getString(cursor.getColumnIndex("duration"));
                String rdate = cursor.getString(cursor.getColumnIndex("rdate"));
                String exrule = cursor.getString(cursor.getColumnIndex("exrule"));
                String exdate = cursor.getString(cursor.getColumnIndex("exdate"));
                String alldayStr = cursor.getString(cursor.getColumnIndex("allDay"));
                String hasAlarm = cursor.getString(cursor.getColumnIndex("hasAlarm"));
                String rrule = cursor.getString(cursor.getColumnIndex("rrule"));
                syncId = cursor.getString(cursor.getColumnIndex("_sync_id"));

                this.timeZone = timeZone;
                this.startDate = start;
                // trimEndDate only strips surrounding whitespace from end; start and duration do
                // not affect the value.
                this.endDate = trimEndDate(start, end, duration);
                this.duration = duration;
                this.rdate = rdate;
                this.exrule = exrule;
                this.exdate = exdate;
                this.lastDate = lastDate;
                if (alldayStr != null) {
                    // Parsed as long and narrowed to int; for example " 1 " becomes 1, while a
                    // non-numeric string throws and the method returns false.
                    allDay = (int)Long.parseLong(alldayStr.trim());
                }
                this.rrule = rrule;

                // Read only when the provider has the column, matching loadEvent, which adds
                // eventType to the projection under the same test.
                eventType = supportsEventType() ? cursor.getInt(cursor.getColumnIndex("eventType")) : 0;

                // matches is a whole-string regex match, so only exactly "1" loads reminders; any
                // other value leaves reminderCount at the 0 set by loadEvent.
                if(hasAlarm.matches("1"))
                    return loadReminders(startDate, eventId);
                else
                    return true;
            }
        } catch (Exception e) {
            ASlog.debug("Calendar", e.getMessage());
        }
        return false;
    }

    /**
     * First and strictest filter of the queryLocalEvents cascade. It returns a cursor only when it
     * has rows, and closes an empty one and returns null so the caller moves on.
     */
    private Cursor queryLocalAccounts(Uri uri, String[] projection) {
        // Four conditions are ANDed: one of four account types with one account-name domain
        // excluded, eventType not equal to 100, not deleted, and a dtend or a duration present.
        String where = "";
        where = where + "(account_type in ('My calendar', 'LOCAL' , 'com.android.exchange' ,'Local Calendar') AND account_name not like '%@corp.example')";
        where = where + " AND eventType <> 100";
        where = where + " AND deleted <> 1";
        where = where + " AND ((dtend is not NULL) OR (duration is not NULL))";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, where, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return cursor;
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            ASlog.error("Calendar", "queryByLocalType1 error", e);
        }
        return cursor;
    }

    /**
     * Second filter of the cascade. It checks the same account types as queryLocalAccounts but
     * drops the account-name, eventType and deleted conditions, so it can match rows the first
     * filter rejected.
     */
    private Cursor queryByAccountTypes(Uri uri, String[] projection) {
        String where = "";
        where = where + "(account_type = 'My calendar' OR ";
        where = where + "account_type = 'LOCAL' OR ";
        where = where + "account_type = 'com.android.exchange' OR ";
        where = where + "account_type = 'Local Calendar')";
        where = where + " AND ((dtend is not NULL) OR (duration is not NULL))";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, where, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return cursor;
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            ASlog.error("Calendar", "queryByLocalType2 error", e);
        }
        return cursor;
    }

    /**
     * Third filter, using the _sync_account_type column. If the provider rejects the selection,
     * for example because the column does not exist, the exception is logged and the cascade
     * continues.
     */
    private Cursor queryByOfflineSyncType(Uri uri, String[] projection) {
        String where = "";
        where += "(_sync_account_type = '_local_account' OR ";
        where += "_sync_account_type = 'offline')";
        where += " AND ((dtend is not NULL) OR (duration is not NULL))";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, where, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return cursor;
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            ASlog.error("Calendar", "queryByLocalType3 error", e);
        }
        return cursor;
    }

    /**
     * Runs up to four queries for one id. First it filters by _sync_account_type, and only if that
     * throws does it filter by account_type. If the result is still null or empty, it queries by
     * id alone, and last by id on a second hard-coded events authority. The returned cursor may be
     * null or empty, and the caller owns it.
     */
    private Cursor queryEventById(String[] projection, int id) throws Exception {
        String filter = "";
        filter = filter + "(_sync_account_type = '_local_account' OR ";
        filter = filter + "_sync_account_type = 'offline') AND ";
        // The int id is written into the selection as a quoted literal, not passed as a selection
        // argument.
        filter = filter + "_id = '" + String.valueOf(id) + "'";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse(eventsUri), projection, filter, null, null);
        } catch (Exception e1) {
            filter = "";
            filter = filter + "(account_type = 'Local Calendar' OR ";
            filter = filter + "account_type = 'LOCAL' OR ";
            filter = filter + "account_type = 'com.android.exchange' OR ";
            filter = filter + "account_type = 'My calendar') AND ";
            filter = filter + "_id = '" + String.valueOf(id) + "'";
            try {
                cursor = context.getContentResolver().query(Uri.parse(eventsUri), projection, filter, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            try {
                // Third step: no account condition, so an event from any account with this id
                // matches.
                cursor = context.getContentResolver().query(Uri.parse(eventsUri), projection, "_id = '" + String.valueOf(id) + "'", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            try {
                // Last step queries a different provider authority, so a row found here comes from
                // another calendar store.
                Uri uri = Uri.parse("content://com.yulong.android.calendar/events");
                cursor = context.getContentResolver().query(uri, projection, "_id = '" + String.valueOf(id) + "'", null, null);
            } catch (Exception e) {
                e.printStackTrace();
                cursor = null;
            }

        }
        return cursor;
    }

    /**
     * The new event id is the last path segment of the URI returned by the event insert; for
     * example .../events/42 gives 42. One reminder row is inserted per entry, and the loop carries
     * on after a null result, returning false if any insert failed. Exceptions propagate to
     * insertEvent.
     */
    private boolean insertReminders(Uri uri) throws Exception {
        long eventId = ContentUris.parseId(uri);
        boolean ret = true;
        if (reminderCount <= 0) {
            return true;
        }
        for (int i = 0; i < reminderCount; i++) {
            ContentValues values = new ContentValues();
            values.put("event_id", String.valueOf(eventId));
            values.put("minutes", reminderMinutes[i]);
            values.put("method", "1");
            uri = context.getContentResolver().insert(Uri.parse(remindersUri), values);
            if (uri == null) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Sets reminderCount to the number of reminder rows and fills reminderMinutes in row order.
     * With zero rows, reminderCount becomes 0 and the array keeps its previous value. Any
     * exception yields false.
     */
    private boolean loadReminders(String eventStartDate, String eventId) {
        String selection = "event_id = ?";
        String[] selectionArgs = new String[] { eventId };

        Cursor cursorReminders = null;
        try {
            // The event id is passed as a selection argument, unlike the literal built in
            // queryEventById.
            cursorReminders = context.getContentResolver().query(Uri.parse(remindersUri), null, selection, selectionArgs, null);
            if (cursorReminders != null) {
                reminderCount = cursorReminders.getCount();
                if (cursorReminders.moveToFirst()) {
                    reminderMinutes = new String[reminderCount];
                    int j = 0;
                    do {
                        reminderMinutes[j++] = cursorReminders.getString(cursorReminders.getColumnIndex("minutes"));
                    } while (cursorReminders.moveToNext());
                }
                cursorReminders.close();
            }
        } catch (Exception e) {
            ASlog.debug("Calendar", e.getMessage());
            return false;
        } finally {
            closeCursor(cursorReminders);
        }

        return true;
    }



    /**
     * s must be at least two characters long; its first two letters choose between a day-of-month
     * rule ("MD") and a weekday-position rule ("MP"). Both take their day from the start time dt
     * rather than from tokens in s.
     */
    private boolean parseMonthlyRule(OkbEventRecurrence okbEventRecurrence, String arr[], Time time, String sDate, String s) {

        String startSection = s.substring(0, 2);

        // A third space-separated token, when present, ending in '-' counts from the month's end,
        // and that is rejected.
        if (arr.length > 2 && '-' == arr[2].charAt(arr[2].length() - 1)) {
            ASlog.warn("Calendar", "in ParseRepeatRuleStr monthly is " + s + " not support last day");
            return false;
        }

        if (startSection.equals("MD")) { // 日期
            int monthDays[] = new int[1];
            monthDays[0] = time.monthDay;
            okbEventRecurrence.byDayCount = 0;
            okbEventRecurrence.byMonthDayCount = 1;
            okbEventRecurrence.byMonthDay = monthDays;
        } else if (startSection.equals("MP")) { // 星期几

            int weeks[] = new int[1];
            // Position of the weekday within the month. For example, monthDay 15 gives (14)/7+1 =
            // 3, the third such weekday, and monthDay 29 gives 28/7+1 = 5.
            weeks[0] = (time.monthDay - 1) / 7 + 1;

            // A fifth occurrence is stored as -1, so a start on the 29th to 31st repeats on the
            // last such weekday of each month.
            if (5 == weeks[0]) {
                weeks[0] = -1;
            }
            int day[] = new int[1];
            day[0] = OkbEventRecurrence.timeDayToDay(time.weekDay);

            okbEventRecurrence.byDayCount = 1;
            okbEventRecurrence.byMonthDayCount = 0;
            okbEventRecurrence.byDay = day;
            okbEventRecurrence.byDayNum = weeks;

        } else {
            ASlog.warn("Calendar", "in ParseRepeatRuleStr monthly is " + s + " String error");
            return false;
        }

        okbEventRecurrence.freq = OkbEventRecurrence.MONTHLY;
        return true;
    }

    /**
     * Counts tokens of arr2 that are two-letter weekday codes; a repeated code counts twice.
     * Exactly five codes become Monday to Friday whichever days were listed, exactly one becomes
     * the weekday of the start date, and any other count is rejected. For example "W1 MO TU WE TH
     * FR" gives five days, while "W1 TU TH" gives 2 and returns false.
     */
    private boolean parseWeeklyRule(OkbEventRecurrence er, String[] arr2, Time dt, String dTemp) {

        // A list copy of weekDays, made so that contains can test each token.
        ArrayList<String> weekValue = new ArrayList<String>();
        for (String week : weekDays) {
            weekValue.add(week);
        }

        int weekNum = 0;

        for (String week : arr2) {
            if (weekValue.contains(week)) {
                weekNum++;
            }
        }

        if (0 == weekNum) {
            ASlog.warn("Calendar", "in ParseRepeatRuleStr week count is " + weekNum + " error");
            return false;
        }

        int n = weekNum;
        int pos[] = new int[n];
        int week[] = new int[n];
        if (5 == weekNum) {
            /**
             * 周一到周五
             */
            week[0] = OkbEventRecurrence.MO;
            week[1] = OkbEventRecurrence.TU;
            week[2] = OkbEventRecurrence.WE;
            week[3] = OkbEventRecurrence.TH;
            week[4] = OkbEventRecurrence.FR;

        } else if (1 == weekNum) {
            /**
             * 开始日期所在的星期几
             */
            week[0] = OkbEventRecurrence.timeDayToDay(dt.weekDay);
        } else {
            ASlog.warn("Calendar", "in ParseRepeatRuleStr week count is " + weekNum + " not support");
            return false;
        }

        for (int i = 0; i < n; i++) {
            /**
             * 没有显示的星期偏移
             */
            pos[i] = 0;
        }
        er.freq = OkbEventRecurrence.WEEKLY;
        er.byDay = week;
        er.byDayNum = pos;
        er.byDayCount = n;
        return true;
    }

    /**
     * When duration is non-empty, the endDate field itself is set to "", so the change persists on
     * the instance. insertEvent and addEventOperations call eventExists first, so the duplicate
     * check still sees the original endDate. hasAlarm is derived from reminderCount, not from a
     * stored flag.
     */
    private ContentValues buildEventValues(String calendarId, String rrule) {
        if(this.duration!=null && this.duration.length()>0){
            if (this.endDate!=null && this.endDate.length()>0) {
                this.endDate="";
            }
        }
        ContentValues values = new ContentValues();
        values.put("calendar_id", calendarId);
        values.put("title", this.title);
        values.put("eventLocation", this.location);
        values.put("description", this.description);
        values.put("dtstart", this.startDate);
        values.put("dtend", this.endDate);
        values.put("duration", this.duration);
        values.put("lastDate", this.lastDate);
        values.put("eventTimezone", this.timeZone);
        values.put("allDay", String.valueOf(this.allDay));
        values.put("selfAttendeeStatus", "1");
        values.put("hasAttendeeData", "1");
        if (reminderCount > 0) {
            values.put("hasAlarm", "1");
        } else {
            values.put("hasAlarm", "0");
        }

        values.put("rrule", rrule);
        values.put("rdate", this.rdate);
        values.put("exrule", this.exrule);
        values.put("exdate", this.exdate);
        if (supportsEventType()) {
            values.put("eventType", this.eventType);
        }
        return values;
    }

    /**
     * Builds an ANDed equality selection from only the non-null values, with deleted=0 always
     * included. For example, with location and syncId null, 8 of the 10 columns are matched. A
     * query exception is printed and reported as not existing, so the insert goes ahead.
     */
    private boolean eventExists(String calendarId, String rrule) {
        Cursor c = null;
        boolean exist = false;
        try {
            String projection[] =
                    {
                            "calendar_id", "allDay", "title", "eventLocation", "dtend", "duration", "dtstart", "rrule"
                            ,"_sync_id","deleted"
                    };
            String fields[] = {
                    calendarId, String.valueOf(allDay), title, location, endDate, duration, startDate, rrule
                   ,syncId,"0"
            };
            // Counts the terms appended so far; " AND " is written only before the second and
            // later terms.
            int mask = 0;
            StringBuffer selection = new StringBuffer();
            List<String> selectionArgs = new ArrayList<String>();
            for (int i = 0; i < projection.length; i++) {
                if (fields[i] != null) {
                    if (mask != 0) {
                        selection.append(" AND ");
                    }
                    mask++;
                    selection.append(projection[i] + "=?");
                    selectionArgs.add(fields[i]);
                }

            }

            c = context.getContentResolver().query(Uri.parse(eventsUri), null, selection.toString(),
                    selectionArgs.toArray(new String[selectionArgs.size()]), null);

            if (c != null) {
                if (c.getCount() > 0) {
                    exist = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return exist;
    }

    /**
     * Lazily fills the static cache from the first row of the calendars query. "-1" is cached as
     * well, so a missing calendar is not looked up again in this process.
     */
    private String getCalendarId() {
        if (calendarId == null) {
            Cursor calendarsCursor = null;
            try {
                calendarsCursor = queryEvents(Uri.parse(calendarsUri), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            calendarId = getFirstId(calendarsCursor);
            closeCursor(calendarsCursor);
        }
        return calendarId;
    }

    /**
     * Probes once with a null projection, which returns all columns, to learn whether the events
     * table has eventType. It uses the application context, so it can run without an instance. Any
     * exception caches -1, which means unsupported.
     */
    public static boolean supportsEventType() {
        try {
            if (eventTypeColumnIndex == null) {
                Cursor c = ApplicationHelper.getContext().getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
                eventTypeColumnIndex = c == null ? -1 : c.getColumnIndex("eventType");
                c.close();
            }
        } catch (Exception e) {
            eventTypeColumnIndex = -1;
        }
        return eventTypeColumnIndex > -1;
    }

    /**
     * Unlike queryLocalEvents, this applies no dtend, duration or deleted conditions. It tries a
     * _sync_account_type filter, then an account_type filter if that throws, then no filter if the
     * result is null or empty. The last fallback always queries the second hard-coded events
     * authority, whatever uri was passed.
     */
    public Cursor queryEvents(Uri uri, String[] projection) throws Exception {
        String where = "";
        where += "_sync_account_type = '_local_account' OR ";
        where += "_sync_account_type = 'offline'";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, where, null, null);
        } catch (Exception e1) {
            where = "";
            where += "account_type = 'My calendar' OR ";
            where += "account_type = 'LOCAL' OR ";
            where += "account_type = 'com.android.exchange' OR ";
            where += "account_type = 'Local Calendar'";
            try {
                cursor = context.getContentResolver().query(uri, projection, where, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            try {
                Uri u = Uri.parse("content://com.yulong.android.calendar/events");
                cursor = context.getContentResolver().query(u, projection, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                cursor = null;
            }

        }
        return cursor;
    }

    /**
     * Returns the first non-empty cursor from the three filtered helpers, tried from strictest to
     * loosest. After that it queries uri with no selection, and finally the second events
     * authority. The result can still be null or empty, and the caller must close it.
     */
    public Cursor queryLocalEvents(Uri uri, String[] projection) throws Exception {
        Cursor cursor = null;
        cursor = queryLocalAccounts(uri, projection);
        ASlog.debug("Calendar", "queryByLocalType1 cursor=" + cursor);
        if (cursor != null) {
            return cursor;
        }
        cursor = queryByAccountTypes(uri, projection);
        ASlog.debug("Calendar", "queryByLocalType2 cursor=" + cursor);
        if (cursor != null) {
            return cursor;
        }
        cursor = queryByOfflineSyncType(uri, projection);
        ASlog.debug("Calendar", "queryByLocalType3 cursor=" + cursor);
        if (cursor != null) {
            return cursor;
        }
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                ASlog.debug("Calendar", "queryByLocalType4 cursor=" + cursor);
            } catch (Exception e1) {
                ASlog.error("Calendar", "queryCalendarByLocalType no selection error", e1);
            }

        }
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            try {
                Uri u = Uri.parse("content://com.yulong.android.calendar/events");
                cursor = context.getContentResolver().query(u, projection, null, null, null);
                ASlog.debug("Calendar", "queryByLocalType5 cursor=" + cursor);
            } catch (Exception e) {
                cursor = null;
                ASlog.error("Calendar", "query yu long calendar no selection error", e);
            }

        }
        return cursor;
    }

    /**
     * Uses the same cascade as getEventsCount, so the ids and the count come from the same query.
     * An exception, such as a null cursor, is logged, and eventIds and eventIdCount then keep
     * whatever they held before.
     */
    public int loadEventIds() {
        String projection[] =
                {
                    "_id"
                };
        Cursor c = null;
        try {
            c = queryLocalEvents(Uri.parse(eventsUri), projection);
            if (c.getCount() == 0) {
                eventIds = null;
                eventIdCount = 0;
                return 0;
            }

            if (c.moveToFirst()) {
                eventIds = new String[c.getCount()];
                int j = 0;
                do {
                    eventIds[j++] = c.getString(c.getColumnIndex("_id"));
                } while (c.moveToNext());
                eventIdCount = j;
                c.close();
            }
        } catch (Exception e) {
            ASlog.debug("Calendar", e.getMessage());
        } finally {
            closeCursor(c);
        }
        return eventIdCount;
    }

    /**
     * Valid indexes run from 0 to eventIdCount - 1; any other index is logged and returns null.
     */
    public String getEventId(int index) {
        String eventId = null;
        if (index < eventIdCount && index >= 0) {
            eventId = eventIds[index];
        } else {
            ASlog.debug("Calendar", "index arrange error");
        }
        return eventId;
    }

    /**
     * Leaves the instance reminder fields untouched. It returns an empty list when the event has
     * no reminder rows or the query fails.
     */
    public List<String> getReminderMinutes(String eventId) {
        List<String> reminders = new ArrayList<String>();
        String SELECTION = "event_id = ?";
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Uri.parse(remindersUri), null, SELECTION, new String[] { eventId },
                    null);
            if (c == null || !c.moveToFirst()) {
                return reminders;
            }
            do {
                reminders.add(c.getString(c.getColumnIndex("minutes")));
            } while (c.moveToNext());

        } catch (Exception e) {
            ASlog.debug("Calendar", e.getMessage());
        } finally {
            closeCursor(c);
        }
        return reminders;
    }


    /**
     * Returns null for a null code, for exactly "NR", and when the weekly or monthly parser
     * rejects the code. The first character chooses the frequency; any other leading character
     * skips the switch and formats the default OkbEventRecurrence.
     */
    public String buildRecurrenceRule(String s, Time dt, int regionType) {
        if (s == null || s.matches("NR")) {
            return null;
        }
        // Recomputes monthDay and weekDay from the other fields of dt; the weekly and monthly
        // parsers read them.
        dt.normalize(true);
        OkbEventRecurrence er = new OkbEventRecurrence();
        char rChar = s.charAt(0);
        String arr2[] = s.split(" ");
        switch (rChar) {
            case 'D': // Daily
                setDailyRule(er);
                break;
            case 'W': // Weekly
                if (!parseWeeklyRule(er, arr2, dt, null)) {
                    return null;
                }
                break;
            case 'M': // Monthly
                if (!parseMonthlyRule(er, arr2, dt, null, s)) {
                    return null;
                }
                break;
            case 'Y': // Yearly
                setYearlyRule(er);
                break;
        }

        er.regionType = regionType;

        return er.toString();
    }

    private void setDailyRule(OkbEventRecurrence okbEventRecurrence) {
        okbEventRecurrence.freq = OkbEventRecurrence.DAILY;
    }

    private void setYearlyRule(OkbEventRecurrence okbEventRecurrence) {
        okbEventRecurrence.freq = OkbEventRecurrence.YEARLY;
    }

    /**
     * Indexes outside 0 to reminderCount - 1 are ignored silently, so call setReminderCount first.
     */
    public void setReminderMinutes(int index, String minutes) {
        if (index >= 0 && index < reminderCount) {
            reminderMinutes[index] = minutes;
        }
    }

    /**
     * Replaces the array with n null entries, dropping earlier values; a negative n throws
     * NegativeArraySizeException.
     */
    public void setReminderCount(int n) {
        reminderCount = n;
        reminderMinutes = new String[n];
    }

    /**
     * Appends one event insert and then one reminder insert per minute value. Each reminder
     * back-references the event operation's result, so after applyBatch the reminders bind to the
     * new event id. The duplicate check is skipped when no calendar was found ("-1"). Every path
     * returns 8193.
     */
    public int addEventOperations(ArrayList<ContentProviderOperation> opList) {
        String calendarId = getCalendarId();
        // Captured before the event insert is appended, so it is the index of that insert and the
        // target of every back-reference.
        int opIdx = opList.size();

        String rrule = this.rrule;
        if (!TextUtils.equals(calendarId,"-1")) {

            if (eventExists(calendarId, rrule)) {
                return 8193;
            }
        }

        ContentValues values = buildEventValues(calendarId, rrule);
        if (values == null) {
            return 8193;
        }
        opList.add(ContentProviderOperation.newInsert(CalendarContract.Events.CONTENT_URI).withValues(values).build());

        for (int i = 0; i < reminderCount; i++) {
            ContentValues value = new ContentValues();
            value.put("minutes", reminderMinutes[i]);
            value.put("method", "1");
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                    CalendarContract.Reminders.CONTENT_URI).withValues(value);
            builder.withValueBackReference("event_id", opIdx);
            opList.add(builder.build());
        }

        return 8193;
    }

    /**
     * Inserts directly rather than in a batch. It returns 8193 for a duplicate or when the event
     * and all reminders were inserted, and 8194 when the event insert gives no URI, a reminder
     * insert fails, or another exception occurs. A full database gives 8196.
     */
    public int insertEvent() {
        int returnCode;
        try {
            int result;
            String calendarId = getCalendarId();
            String rrule = this.rrule;
            if (!TextUtils.equals(calendarId,"-1")) {

                if (eventExists(calendarId, rrule)) {
                    return 8193;
                }
            }
            ContentValues values = buildEventValues(calendarId, rrule);
            Uri uri = context.getContentResolver().insert(Uri.parse(eventsUri), values);
            result = insertEventFromUri(uri);
            returnCode = result;
        } catch (SQLiteFullException e) {
            ASlog.debug("Calendar", e.getMessage());
            returnCode = 8196;
        } catch (Exception e) {
            ASlog.debug("Calendar", e.getMessage());
            returnCode = 8194;
        }
        return returnCode;
    }

    /**
     * "-1" is the sentinel for a null or empty cursor. The cursor is moved to its first row, so
     * callers should not rely on its position afterwards.
     */
    public String getFirstId(Cursor cursor) {
        String id = "-1";
        if (cursor == null || cursor.getCount() == 0) {
            return id;
        }
        cursor.moveToFirst();
        id = cursor.getString(cursor.getColumnIndex("_id"));
        return id;
    }

    /**
     * Resets the record first, so a failed load leaves blank fields and the default time zone.
     * Columns are read by name, so their order in the projection does not matter.
     */
    public boolean loadEvent(int id) {
        boolean rc;
        syncId = null;
        title = null;
        location = null;
        description = null;
        startDate = null;
        endDate = null;
        timeZone = "Asia/Shanghai";
        lastDate = null;
        duration = null;
        allDay = 0;
        rrule = null;
        reminderMinutes = null;
        reminderCount = 0;
        rdate = null;
        exrule = null;
        exdate = null;
        eventType = 0;
        String projection[] = {
                "_id", "title", "eventLocation", "description", "dtstart", "dtend", "duration"
                , "eventTimezone", "lastDate", "allDay", "rrule", "hasAlarm", "_sync_id", "rdate", "exrule", "exdate"
        };
        // Requests eventType only when the provider has it; otherwise loadEventFromCursor leaves
        // eventType at 0.
        if (supportsEventType()) {
            List<String> projectionList = new ArrayList<String>();
            projectionList.addAll(Arrays.asList(projection));
            projectionList.add("eventType");
            projection = projectionList.toArray(new String[projectionList.size()]);
        }
        try {
            cursor = queryEventById(projection, id);
            if (cursor == null) {
                return false;
            }
            rc = loadEventFromCursor(cursor);
        } catch (Exception e) {
            ASlog.debug("Calendar", e.getMessage());
            return false;
        } finally {
            closeCursor(cursor);
        }
        return rc;
    }

    /**
     * A null URI means the event insert failed, so no reminders are written and 8194 is returned.
     */
    private int insertEventFromUri(Uri i) throws Exception {
        boolean result = true;
        if (i != null) {
            result = insertReminders(i);
        }
        if (i == null || !result) { // insert error
            return 8194;
        } else { // insert sucess
            return 8193;
        }
    }

    /**
     * Counts through the same cascade as loadEventIds. A null cursor throws inside the try, is
     * logged, and gives 0.
     */
    public int getEventsCount() {
        int size = 0;
        try {
            cursor = queryLocalEvents(Uri.parse(eventsUri), null);
            size = cursor.getCount();
        } catch (Exception e) {
            ASlog.error("Calendar", "getEventsCount error", e);
        } finally {
            closeCursor(cursor);
        }
        return size;
    }

    /**
     * trim when have invalid value in string
     */
    private String trimEndDate(String startDate, String endDate, String duration) {
        return endDate != null ? endDate.trim() : null;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public int countEvents() {
        return getEventsCount();
    }

    /**
     * Rough encoded size: a fixed 524288 once any event exists plus 2048 per event. For example,
     * 10 events give 524288 + 20480 = 544768, and zero events give 0.
     */
    public long estimateEventsSize() {
        int encodedEventSize = 2048;
        int encodedExtraSize = 524288;
        int count = getEventsCount();
        long preResult = count > 0 ? encodedExtraSize : 0;
        long result = preResult + count * encodedEventSize;

        return result;
    }
}
