package com.braranor.backup.format.vxx.vcs;

import android.text.format.Time;

/**
 * A repeat rule built from a vCalendar 1.0 rule and written out as an RRULE value.
 */
public class OkbEventRecurrence {
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    public static final int SU = 0x10000;
    public static final int MO = 0x20000;
    public static final int TU = 0x40000;
    public static final int WE = 0x80000;
    public static final int TH = 0x100000;
    public static final int FR = 0x200000;
    public static final int SA = 0x400000;

    public int freq;
    public int[] byDay;
    public int[] byDayNum;
    public int byDayCount;
    public int[] byMonthDay;
    public int byMonthDayCount;
    public int regionType;

    /** Time.SUNDAY..Time.SATURDAY to SU..SA. */
    public static int timeDayToDay(int timeDay) {
        switch (timeDay) {
            case Time.SUNDAY: return SU;
            case Time.MONDAY: return MO;
            case Time.TUESDAY: return TU;
            case Time.WEDNESDAY: return WE;
            case Time.THURSDAY: return TH;
            case Time.FRIDAY: return FR;
            case Time.SATURDAY: return SA;
            default: throw new IllegalArgumentException("bad day argument: " + timeDay);
        }
    }

    private static String dayToString(int day) {
        switch (day) {
            case SU: return "SU";
            case MO: return "MO";
            case TU: return "TU";
            case WE: return "WE";
            case TH: return "TH";
            case FR: return "FR";
            case SA: return "SA";
            default: throw new IllegalArgumentException("bad day argument: " + day);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("FREQ=");
        switch (freq) {
            case DAILY: sb.append("DAILY"); break;
            case WEEKLY: sb.append("WEEKLY"); break;
            case MONTHLY: sb.append("MONTHLY"); break;
            case YEARLY: sb.append("YEARLY"); break;
            default: return null;
        }
        if (byDayCount > 0) {
            sb.append(";BYDAY=");
            for (int i = 0; i < byDayCount; i++) {
                if (i > 0) sb.append(',');
                if (byDayNum != null && byDayNum[i] != 0) sb.append(byDayNum[i]);
                sb.append(dayToString(byDay[i]));
            }
        }
        if (byMonthDayCount > 0) {
            sb.append(";BYMONTHDAY=");
            for (int i = 0; i < byMonthDayCount; i++) {
                if (i > 0) sb.append(',');
                sb.append(byMonthDay[i]);
            }
        }
        return sb.toString();
    }
}
