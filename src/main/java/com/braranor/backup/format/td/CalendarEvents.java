package com.braranor.backup.format.td;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

/**
 * One event of a legacy Calendar.xml backup, written into the calendar provider.
 */
public class CalendarEvents {
    private final Context context;
    private final ContentValues values = new ContentValues();

    public CalendarEvents(Context context) {
        this.context = context;
    }

    private void put(String column, String value) {
        if (!TextUtils.isEmpty(value)) {
            values.put(column, value);
        }
    }

    public void setCalendarId(String v) { put("calendar_id", v); }

    public void setDescription(String v) { put("description", v); }

    public void setDtend(String v) { put("dtend", v); }

    public void setDtstart(String v) { put("dtstart", v); }

    public void setDuration(String v) { put("duration", v); }

    public void setEventLocation(String v) { put("eventLocation", v); }

    public void setEventStatus(String v) { put("eventStatus", v); }

    public void setEventTimezone(String v) { put("eventTimezone", v); }

    public void setHasAlarm(String v) { put("hasAlarm", v); }

    public void setRrule(String v) { put("rrule", v); }

    public void setTitle(String v) { put("title", v); }

    /** 8193 when inserted, 8194 otherwise. */
    public int restore() {
        try {
            Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
            return uri != null ? 8193 : 8194;
        } catch (Exception e) {
            return 8194;
        }
    }
}
