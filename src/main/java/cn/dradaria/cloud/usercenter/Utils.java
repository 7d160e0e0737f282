/*
 * Turns a byte count into a localized size string using the unit format resources.
 */
package cn.dradaria.cloud.usercenter;

import android.content.Context;

public class Utils {

    public static String formatSize(Context context, long value, boolean toIntger) {
        int formatId = R.string.str_B;
        // convert to KB
        float fsize = value;
        // Each step moves up a unit once the value exceeds 900, not 1024. For example, 1000 bytes
        // becomes 0.98 KB, shown as "0.98", or as "1" when whole numbers are requested. Values
        // beyond the TB range stay in TB.
        if (fsize > 900) {
            formatId = R.string.str_KB;
            fsize = fsize / 1024;
        }

        // convert to MB
        if (fsize > 900) {
            formatId = R.string.str_MB;
            fsize = fsize / 1024;
        }

        // convert to GB
        if (fsize > 900) {
            formatId = R.string.str_GB;
            fsize = fsize / 1024;
        }

        // convert to TB
        if (fsize > 900) {
            formatId = R.string.str_TB;
            fsize = fsize / 1024;
        }

        String size = toIntger ? String.format("%.0f", fsize) : String.format("%.2f", fsize);
        String sizeFormat = context.getResources().getString(formatId);
        return String.format(sizeFormat, String.valueOf(size));
    }
}
