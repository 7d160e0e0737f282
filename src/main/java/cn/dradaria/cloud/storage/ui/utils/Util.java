/*
 * Formatting and view helpers for the storage UI: a relative-time label from a seconds timestamp,
 * a readable byte size with localized unit strings, null-tolerant show and hide of a view, and
 * short or timed toasts.
 */
package cn.dradaria.cloud.storage.ui.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import cn.dradaria.cloud.storage.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description 工具类
 */

public class Util {

    /**
     * 计算时间差值，超过七天时显示具体日期
     * @param value 以秒为单位的时间戳
     * @return 时间差的String
     */
    public static String formatTimeAgo(Context context, long value) {
        SimpleDateFormat mYearFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // Scaling by 1000 to milliseconds lets diff be compared with the millisecond thresholds
        // below.
        Date sourceDate = new Date(value * 1000);
        long diff = (new Date()).getTime() - sourceDate.getTime();
        // A timestamp in the future gives a negative diff, so it also lands here as "a moment
        // ago".
        if (diff <= 60 * 1000) {
            return context.getResources().getString(R.string.storage_a_moment_ago);
        } else if (diff > (60 * 1000) && diff <= (60 * 60 * 1000L)) {
            // Integer division truncates: a diff of 150000 ms gives 2 minutes, and exactly one
            // hour still falls here as 60 minutes.
            return (diff / (60 * 1000)) + context.getResources().getString(R.string.storage_minutes_ago);
        } else if (diff > (60 * 60 * 1000) && diff < (24 * 60 * 60 * 1000L)) {
            return (diff / (60 * 60 * 1000)) + context.getResources().getString(R.string.storage_hours_ago);
        } else if ((diff >= (24 * 60 * 60 * 1000L)) && (diff <= (7 * 24 * 60 * 60 * 1000L))){
            // Whole days are shown up to seven, so 3.5 days reads as 3; past seven days the dated
            // yyyy/MM/dd HH:mm form below is used.
            return (diff / (24 * 60 * 60 * 1000L)) + context.getResources().getString(R.string.storage_days_ago);
        }
        return mYearFormat.format(sourceDate);
    }

    /**
     * 计算文件大小
     * @return 文件大小的String
     */
    public static String formatFileSize(Context context, long fileLength) {
        float showSize = fileLength;
        int showResId = R.string.str_B;
        // Each step divides by 1024 once the value passes 900, so 1000 bytes becomes 0.98 KB; the
        // chain stops at TB.
        if (showSize > 900.0f) {
            showSize = showSize / 1024.0f;
            showResId = R.string.str_KB;
        }
        if (showSize > 900.0f) {
            showSize = showSize / 1024.0f;
            showResId = R.string.str_MB;
        }
        if (showSize > 900.0f) {
            showSize = showSize / 1024.0f;
            showResId = R.string.str_GB;
        }
        if (showSize > 900.0f) {
            showSize = showSize / 1024.0f;
            showResId = R.string.str_TB;
        }
        String showSizeStr = String.format("%.2f", showSize);
        // The unit resource is used as the format pattern, with the two-decimal number as its only
        // argument.
        showSizeStr = String.format(context.getResources().getString(showResId), String.valueOf(showSizeStr));
        return showSizeStr;
    }

    /**
     * 隐藏view
     * @param view：需要影藏的view
     */
    public static void hideView(View view){
        // A null view is ignored rather than throwing.
        if(view == null){
            return;
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 根据传入的id显示toast
     *
     * @param context 上下文
     * @param id      要显示的字符串资源id
     */
    public static void showToastResId(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示toast
     *
     * @param context 上下文
     * @param text    要显示的字符串
     */
    public static void showToastText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示toast，可指定显示时间
     *
     * @param context  上下文
     * @param text     要显示的字符串
     * @param duration 显示时长
     */
    public static void showToastWithDuration(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * 显示view
     * @param view:需要显示的view
     */
    public static void showView(View view){
        if(view == null){
            return;
        }else{
            view.setVisibility(View.VISIBLE);
        }
    }
}
