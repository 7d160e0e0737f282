package com.braranor.backup.format.vxx.vcs;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.braranor.backup.format.vxx.Vxx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One calendar event as a VEVENT block: written from the calendar provider (vCalendar 2.0) and
 * read back from vCalendar 1.0 or 2.0 text.
 */
public class VCalendar {
    private static final String DATE_TIME = "yyyyMMdd'T'HHmmss";
    private static final String DATE = "yyyyMMdd";

    /** The event at index of the loaded id list as VEVENT text, or null if it cannot be read. */
    public static String toVEvent(CalendarInterface calendar, int index) {
        String id = calendar.getEventId(index);
        if (id == null || !calendar.loadEvent(Integer.parseInt(id))) {
            return null;
        }
        String tz = TextUtils.isEmpty(calendar.timeZone) ? "UTC" : calendar.timeZone;
        StringBuilder sb = new StringBuilder("BEGIN:VEVENT\r\n");
        appendText(sb, "SUMMARY", calendar.title);
        appendText(sb, "LOCATION", calendar.location);
        appendText(sb, "DESCRIPTION", calendar.description);
        appendDate(sb, "DTSTART", calendar.startDate, tz, calendar.allDay);
        appendDate(sb, "DTEND", calendar.endDate, tz, calendar.allDay);
        appendValue(sb, "DURATION", calendar.duration);
        appendValue(sb, "RRULE", calendar.rrule);
        appendValue(sb, "RDATE", calendar.rdate);
        appendValue(sb, "EXRULE", calendar.exrule);
        appendValue(sb, "EXDATE", calendar.exdate);
        for (int i = 0; i < calendar.reminderCount; i++) {
            sb.append("BEGIN:VALARM\r\nACTION:DISPLAY\r\nTRIGGER:-PT").append(calendar.reminderMinutes[i])
                    .append("M\r\nEND:VALARM\r\n");
        }
        sb.append("END:VEVENT\r\n");
        return sb.toString();
    }

    private static void appendValue(StringBuilder sb, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            sb.append(name).append(':').append(value).append("\r\n");
        }
    }

    private static void appendText(StringBuilder sb, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            sb.append(name).append(':').append(value.replace("\\", "\\\\").replace(";", "\\;")
                    .replace(",", "\\,").replace("\r", "").replace("\n", "\\n")).append("\r\n");
        }
    }

    private static void appendDate(StringBuilder sb, String name, String millis, String tz, int allDay) {
        if (TextUtils.isEmpty(millis)) {
            return;
        }
        if (allDay != 0) {
            String date = format(millis, "UTC", DATE);
            if (date != null) {
                sb.append(name).append(";VALUE=DATE:").append(date).append("\r\n");
            }
            return;
        }
        String local = toLocalDateTime(millis, tz);
        if (local != null) {
            sb.append(name).append(";TZID=").append(tz).append(':').append(local).append("\r\n");
        }
    }

    private static String format(String millis, String tz, String pattern) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone(TextUtils.isEmpty(tz) ? "UTC" : tz));
            return f.format(new java.util.Date(Long.parseLong(millis.trim())));
        } catch (Exception e) {
            return null;
        }
    }

    /** Milliseconds as local date-time text of the zone, e.g. "20240105T093000". */
    public static String toLocalDateTime(String millis, String tz) {
        return format(millis, tz, DATE_TIME);
    }

    /**
     * Date-time text read in a zone ("Asia/Shanghai", "TZID=Europe/Paris"; a trailing Z means UTC)
     * as milliseconds, or null when it cannot be read.
     */
    public static String toMillis(String tz, String dateTime) {
        if (dateTime == null) {
            return null;
        }
        String value = dateTime.trim();
        String zone = tz == null ? "" : tz.trim();
        if (zone.toUpperCase(Locale.US).startsWith("TZID=")) {
            zone = zone.substring(5);
        }
        if (value.endsWith("Z") || value.endsWith("z")) {
            value = value.substring(0, value.length() - 1);
            zone = "UTC";
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat(value.length() > 8 ? DATE_TIME : DATE, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone(zone.length() == 0 ? "UTC" : zone));
            return String.valueOf(f.parse(value).getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    /** vCalendar 1.0 event, inserted at once. */
    public static int insertEventV10(List<String> lines, Context context) {
        CalendarInterface calendar = parse(lines, context, 1);
        return calendar == null ? 8194 : calendar.insertEvent();
    }

    /** vCalendar 1.0 event, added to the batch. */
    public static int addEventOperationsV10(List<String> lines, Context context, ArrayList<ContentProviderOperation> operations) {
        CalendarInterface calendar = parse(lines, context, 1);
        return calendar == null ? 8194 : calendar.addEventOperations(operations);
    }

    /** vCalendar 2.0 event, inserted at once. */
    public static int insertEventV20(List<String> lines, Context context) {
        CalendarInterface calendar = parse(lines, context, 2);
        return calendar == null ? 8194 : calendar.insertEvent();
    }

    /** vCalendar 2.0 event, added to the batch. */
    public static int addEventOperationsV20(List<String> lines, Context context, ArrayList<ContentProviderOperation> operations) {
        CalendarInterface calendar = parse(lines, context, 2);
        return calendar == null ? 8194 : calendar.addEventOperations(operations);
    }

    private static String unescape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char n = value.charAt(++i);
                sb.append(n == 'n' || n == 'N' ? '\n' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String triggerMinutes(String value) {
        String upper = value.toUpperCase(Locale.US);
        int p = upper.indexOf('P');
        if (p < 0) {
            return null;
        }
        long minutes = 0;
        long n = 0;
        boolean any = false;
        for (char c : upper.substring(p + 1).toCharArray()) {
            if (c >= '0' && c <= '9') {
                n = n * 10 + (c - '0');
                any = true;
                continue;
            }
            if (c == 'W') minutes += n * 10080;
            if (c == 'D') minutes += n * 1440;
            if (c == 'H') minutes += n * 60;
            if (c == 'M') minutes += n;
            if (c == 'S') minutes += n / 60;
            n = 0;
        }
        return any ? String.valueOf(minutes) : null;
    }

    private static CalendarInterface parse(List<String> rawLines, Context context, int version) {
        List<String> lines = new ArrayList<String>();
        for (String line : rawLines) {
            if ((line.startsWith(" ") || line.startsWith("\t")) && !lines.isEmpty()) {
                lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line.substring(1));
            } else if (line.endsWith("=") && line.toUpperCase(Locale.US).contains("QUOTED-PRINTABLE")) {
                lines.add(line);
            } else if (!lines.isEmpty() && lines.get(lines.size() - 1).endsWith("=")
                    && lines.get(lines.size() - 1).toUpperCase(Locale.US).contains("QUOTED-PRINTABLE")) {
                String last = lines.get(lines.size() - 1);
                lines.set(lines.size() - 1, last.substring(0, last.length() - 1) + line);
            } else {
                lines.add(line);
            }
        }
        CalendarInterface calendar = new CalendarInterface(context);
        calendar.timeZone = null;
        List<String> reminders = new ArrayList<String>();
        List<String> alarms = new ArrayList<String>();
        String repeat = null;
        boolean inAlarm = false;
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String head = line.substring(0, colon);
            String value = line.substring(colon + 1);
            String[] params = head.split(";");
            String name = params[0].toUpperCase(Locale.US);
            String zone = null;
            boolean dateOnly = false;
            boolean qp = false;
            for (int i = 1; i < params.length; i++) {
                String p = params[i].toUpperCase(Locale.US);
                if (p.startsWith("TZID=")) zone = params[i].substring(5);
                if (p.equals("VALUE=DATE")) dateOnly = true;
                if (p.contains("QUOTED-PRINTABLE")) qp = true;
            }
            if (qp) {
                value = Vxx.decodeQuotedPrintable(value);
                if (value == null) {
                    continue;
                }
            }
            if (name.equals("BEGIN") && value.equals("VALARM")) {
                inAlarm = true;
            } else if (name.equals("END") && value.equals("VALARM")) {
                inAlarm = false;
            } else if (inAlarm) {
                if (name.equals("TRIGGER")) {
                    String m = triggerMinutes(value);
                    if (m != null) {
                        reminders.add(m);
                    } else {
                        alarms.add(value);
                    }
                }
            } else if (name.equals("SUMMARY")) {
                calendar.title = version == 2 ? unescape(value) : value;
            } else if (name.equals("LOCATION")) {
                calendar.location = version == 2 ? unescape(value) : value;
            } else if (name.equals("DESCRIPTION")) {
                calendar.description = version == 2 ? unescape(value) : value;
            } else if (name.equals("DTSTART") || name.equals("DTEND")) {
                if (dateOnly || (value.length() == 8)) {
                    calendar.allDay = 1;
                    zone = "UTC";
                }
                if (zone != null) {
                    calendar.timeZone = zone;
                }
                String millis = toMillis(zone, value);
                if (name.equals("DTSTART")) {
                    calendar.startDate = millis;
                } else {
                    calendar.endDate = millis;
                }
            } else if (name.equals("DURATION")) {
                calendar.duration = value;
            } else if (name.equals("RRULE")) {
                repeat = value;
            } else if (name.equals("RDATE")) {
                calendar.rdate = value;
            } else if (name.equals("EXRULE")) {
                calendar.exrule = value;
            } else if (name.equals("EXDATE")) {
                calendar.exdate = value;
            } else if (name.equals("AALARM") || name.equals("DALARM")) {
                alarms.add(value.split(";")[0]);
            }
        }
        if (calendar.startDate == null) {
            return null;
        }
        if (calendar.timeZone == null) {
            calendar.timeZone = TimeZone.getDefault().getID();
        }
        for (String alarm : alarms) {
            String at = toMillis(calendar.timeZone, alarm);
            if (at != null) {
                long minutes = (Long.parseLong(calendar.startDate) - Long.parseLong(at)) / 60000;
                reminders.add(String.valueOf(Math.max(0, minutes)));
            }
        }
        if (repeat != null) {
            if (version == 2) {
                calendar.rrule = repeat;
            } else {
                Time start = new Time(calendar.timeZone);
                start.set(Long.parseLong(calendar.startDate));
                calendar.rrule = calendar.buildRecurrenceRule(repeat, start, 0);
            }
            // a repeating event keeps its length as a duration
            if (calendar.duration == null && calendar.endDate != null) {
                long seconds = (Long.parseLong(calendar.endDate) - Long.parseLong(calendar.startDate)) / 1000;
                calendar.duration = calendar.allDay != 0 ? "P" + Math.max(1, seconds / 86400) + "D" : "P" + seconds + "S";
            }
        }
        calendar.setReminderCount(reminders.size());
        for (int i = 0; i < reminders.size(); i++) {
            calendar.setReminderMinutes(i, reminders.get(i));
        }
        return calendar;
    }
}
