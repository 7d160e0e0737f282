/*
 * Converts between byte counts and short size strings using 1024-based units. formatSize picks B,
 * KB, MB or GB and prints two decimals; parseSize turns a number followed by KB, MB or GB back
 * into bytes.
 */
package com.braranor.httpd.utils;

import com.braranor.log.ASlog;

import java.text.DecimalFormat;

public class FileSizeUtil {
    /**
     * Example: 1536 gives "1.50KB", 500 gives "500.00B" and 0 gives "0B". A negative size falls
     * into the B branch.
     */
    public static String formatSize(long size) {
        String retSize = "0";
        DecimalFormat df = new DecimalFormat("#0.00");
        if (size == 0) {
            retSize = "0B";
        } else if (size < 1024) {
            retSize = df.format((double)size)+"B";
        } else if (size < 1024 * 1024) {
            retSize = df.format(1.0*size/1024)+"KB";
        } else if (size < 1024 * 1024 * 1024) {
            retSize = df.format(1.0*size/(1024 * 1024))+"MB";
        } else {
            retSize = df.format(1.0*size/(1024 * 1024 * 1024))+"GB";
        }
        return retSize;
    }

    /**
     * Example: "1.50KB" gives 1536. Any other suffix, including plain "B", returns 0, as does a
     * number that won't parse, which is also logged. sizeStr must be non-null.
     */
    public static long parseSize(String sizeStr) {
        long result = 0;
        float size = 0f;
        int pos = 0;
        if (sizeStr.endsWith("KB")){
            pos = sizeStr.indexOf("KB");
        }else if (sizeStr.endsWith("MB")){
            pos = sizeStr.indexOf("MB");
        }else if (sizeStr.endsWith("GB")){
            pos = sizeStr.indexOf("GB");
        }else{
            return 0;
        }

        try {
            size = Float.parseFloat(sizeStr.substring(0, pos));
            if (sizeStr.endsWith("KB")){
                result = (long) ( size * 1024 );
            }else if (sizeStr.endsWith("MB")){
                result = (long) ( size * 1024 * 1024);
            }else if (sizeStr.endsWith("GB")){
                result = (long) ( size * 1024 * 1024 * 1024);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ASlog.errorMsg("getByteFromStr Exception");
            result = 0;
        }
        return result;
    }
}
