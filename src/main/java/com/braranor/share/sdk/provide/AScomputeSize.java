/*
 * Turns a byte count into short text using decimal units, taking the unit names from string
 * resources.
 */
package com.braranor.share.sdk.provide;

import com.braranor.base.R;
import com.braranor.util.ApplicationHelper;

import java.math.BigDecimal;

public class AScomputeSize
{
    /**
     * Steps down from GB to MB to KB to B while the value is below 0.5 of the unit. For example,
     * 1,500,000 gives fGB 0.0015 and then fMB 1.5, so the result is "1.5" plus the MB unit. Zero
     * returns "0B" without a resource lookup.
     */
    public static String formatSize(long length){
        float floatLength = Float.parseFloat(length + "");
        String value = "0B";

        if(0 == floatLength){
            return value;
        }

        float fGB = floatLength / (1000 * 1000 * 1000);
        value = roundToTwoDecimals(fGB) + ApplicationHelper.getContext().getString(R.string.send_speed_unit_GB);
        if(fGB < 0.5)
        {
            float fMB = floatLength / (1000 * 1000);
            value = roundToTwoDecimals(fMB) + ApplicationHelper.getContext().getString(R.string.send_speed_unit_MB);

            if(fMB < 0.5)
            {
                float fKB = floatLength / 1000;
                value = roundToTwoDecimals(fKB) + ApplicationHelper.getContext().getString(R.string.send_speed_unit_KB);

                if(fKB < 0.5)
                {
                    value = roundToTwoDecimals(floatLength) + ApplicationHelper.getContext().getString(R.string.send_speed_unit_B);
                }
            }
        }

        return value;
    }

    // 保留小数点的位数
    public static float roundToTwoDecimals(float size){
        // The float's exact binary value is rounded half up to two places and turned back into a
        // float, so a float printed as 1.005 may round to 1.0.
        BigDecimal   bigDecimals = new BigDecimal(size); // java.math.BigDecimal
        float tempValue =   bigDecimals.setScale(2,   BigDecimal.ROUND_HALF_UP).floatValue();

        return tempValue;
    }
}
