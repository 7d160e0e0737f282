/*
 * Restores calendar events from the JSON array file named calendar that CalendarCpBackupComposer
 * writes. prepareOutputDir reads the whole file and handles each object in turn. It fills a fresh
 * CalendarInterface with text fields, start and end times, reminders and recurrence strings, then
 * inserts it before moving on. isRemote resets progress and sets errorCount from VersionInfo3G's
 * calendar count. Events inserted before a cancel or an exception remain in the calendar.
 */
package com.braranor.backup.composer.calendar;

import android.content.Context;
import android.provider.CalendarContract;

import com.braranor.backup.common.CommonFunctionsFile;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.vxx.Vxx;
import com.braranor.backup.format.vxx.vcs.CalendarInterface;
import com.braranor.backup.format.vxx.vcs.VCalendar;
import com.braranor.backup.utils.VersionInfo3G;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarCpRestoreComposer extends Composer {

    public CalendarCpRestoreComposer(Context context, String rootPath) {
        super(context);
        setOutPath(rootPath);
        this.dataType = DataType.CALENDAR;
        this.logTag = "Calendar";
    }


    /**
     * Rebuilds reminders from the ';'-joined string, e.g. "10;30" sets a count of 2 with minutes
     * "10" and "30". Any exception is swallowed, so the event is still inserted.
     */
    private void applyReminders(CalendarInterface item, JSONObject jsonObject) {
        try {
            if (jsonObject.has("reminders")) {
                String reminderString = jsonObject.getString("reminders");
                String reminders[] = reminderString.split(";");
                if (reminders.length < 1) return;
                item.setReminderCount(reminders.length);
                for (int i = 0; i < item.reminderCount; i++) {
                    item.setReminderMinutes(i, reminders[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Missing keys fall back to org.json's opt defaults: an empty string for text and 0 for
     * numbers.
     */
    private void applyEventFields(CalendarInterface item, JSONObject jsonObject) {
        item.title = jsonObject.optString(CalendarContract.Events.TITLE);
        item.location = jsonObject.optString(CalendarContract.Events.EVENT_LOCATION);
        item.description = jsonObject.optString(CalendarContract.Events.DESCRIPTION);
        item.allDay = jsonObject.optInt(CalendarContract.Events.ALL_DAY);
        item.duration = jsonObject.optString(CalendarContract.Events.DURATION);
        long startDateLong = jsonObject.optLong(CalendarContract.Events.DTSTART);
        long endDateLong = jsonObject.optLong(CalendarContract.Events.DTEND);
        String timeZone = jsonObject.optString(CalendarContract.Events.EVENT_TIMEZONE);

        String startDateTime = null;
        // With a stored zone and a positive start, the value becomes the zone, a colon, then
        // toLocalDateTime's output, e.g. "Europe/Paris:" followed by that local time.
        if (Vxx.isNotEmpty(timeZone) && startDateLong > 0) {
            startDateTime = timeZone + ":" + VCalendar.toLocalDateTime(String.valueOf(startDateLong), timeZone);
        }

        // Without a zone or a positive start, the millis are converted anyway and prefixed
        // "TZID=UTC:"; a null result leaves startDate unset.
        if (startDateTime == null) {
            startDateTime = VCalendar.toLocalDateTime(String.valueOf(startDateLong), timeZone);
            if (startDateTime != null) {
                startDateTime = "TZID=UTC:" + startDateTime;
            }
        }

        if (startDateTime != null) {
            // All parts before the last colon are joined, without colons, into item.timeZone, and
            // the last part goes to toMillis; "TZID=UTC:x" gives the zone "TZID=UTC" and the time
            // "x".
            String[] dt = startDateTime.split(":");
            if (dt.length > 0) {
                item.timeZone = "";
                for (int j = 0; j < dt.length - 1; j++) {
                    item.timeZone += dt[j];
                }

                item.startDate = VCalendar.toMillis(item.timeZone, dt[dt.length - 1]);
            }
        }

        String endDateTime = null;

        // The end time goes through the same steps as the start time.
        if (Vxx.isNotEmpty(timeZone) && endDateLong > 0) {
            endDateTime = timeZone + ":" + VCalendar.toLocalDateTime(String.valueOf(endDateLong), timeZone);
        }

        if (endDateTime == null) {
            endDateTime = VCalendar.toLocalDateTime(String.valueOf(endDateLong), timeZone);
            if (endDateTime != null) {
                endDateTime = "TZID=UTC:" + endDateTime;
            }
        }

        if (endDateTime != null) {
            String[] dt = endDateTime.split(":");
            if (dt.length > 0) {
                // This replaces the zone taken from the start time, so item.timeZone keeps the end
                // time's zone whenever an end string is built.
                item.timeZone = "";
                for (int j = 0; j < dt.length - 1; j++) {
                    item.timeZone += dt[j];
                }
                item.endDate = VCalendar.toMillis(item.timeZone, dt[dt.length - 1]);
            }
        }
    }

    @Override
    public int prepareOutputDir() {

        int restoreResult = 8193;
        File file = new File(getOutPath() + "calendar");
        // A missing file gives 8197, an unreadable file gives 8194, and an empty array gives 8197.
        if (!file.exists()) {
            return 8197;
        }

        JSONArray jsonArray = null;
        try {
            // The whole file is read into memory before parsing.
            String text = CommonFunctionsFile.readFile(file.getPath());
            if (text == null) {
                return 8194;
            }
            jsonArray = new JSONArray(text);
            if (jsonArray.length() <= 0) {
                return 8197;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                // Cancelling returns 8195 at once; events already inserted are kept.
                if (cancelled)
                    return 8195;
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // A new CalendarInterface per event keeps one event's fields, such as reminders,
                // from carrying into the next.
                CalendarInterface calendarInterface = new CalendarInterface(context);
                applyEventFields(calendarInterface, jsonObject);
                applyReminders(calendarInterface, jsonObject);

                calendarInterface.rrule = jsonObject.optString(CalendarContract.Events.RRULE);
                calendarInterface.rdate = jsonObject.optString(CalendarContract.Events.RDATE);
                calendarInterface.exrule = jsonObject.optString(CalendarContract.Events.EXRULE);
                calendarInterface.exdate = jsonObject.optString(CalendarContract.Events.EXDATE);

                calendarInterface.insertEvent();
                incrementProgress();
            }
        } catch (Exception e) {
            // Any exception, such as a malformed element, ends the restore with 8194 at that
            // element.
            e.printStackTrace();
            restoreResult = 8194;
        }

        return restoreResult;
    }

    @Override
    public boolean isRemote() {
        // errorCount comes from VersionInfo3G's calendar count, not from the length of the file's
        // array.
        this.errorCount = VersionInfo3G.getInstance2().getCalendarNum();
        this.progress = 0;
        return true;
    }

    @Override
    public String getSubFolder() {
        return "Calendar";
    }
}
