/*
 * Formats a timestamp with the user's locale date and time formats, dropping the date when it
 * falls on today.
 */
package cn.dradaria.cloud.utils;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;

public class NBDateUtil {
    public static String formatTime(Context context, long time) {
        String result = null;
        DateFormat df = android.text.format.DateFormat.getDateFormat(context);
        DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
        String timeStr = tf.format(time);
        String dateStr = df.format(time);
        String dateStrCurrent = df.format(new Date());
        // Days are compared by formatted date text: a time from earlier today prints alone,
        // yesterday's prints date then time.
        if (dateStrCurrent.equals(dateStr)) {
            result = timeStr;
        } else {
            result = dateStr + " " + timeStr;
        }

        return result;
    }
}
