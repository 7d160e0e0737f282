/*
 * Turns a byte count into a readable size with two decimals, stepping through B, KB, MB and GB at
 * powers of 1024.
 */
package com.talletia.zcloud.space.utils;

import java.text.DecimalFormat;

public class ZCloudCommon {

    public static String formatSize(long size) {

        String text;

        DecimalFormat decimalFormat = new DecimalFormat("#0.00");


        // Zero returns "0 B" without decimals; for example, 512 gives "512.00 B" and 1536 gives
        // "1.50 KB". GB is the largest unit.
        if (size == 0) {
            return "0 B";
        } if (size < 1024) {
            text = decimalFormat.format(size) + " B";
        } else if (size < 1024 * 1024) {
            double KBSize = size / 1024.0;
            text = decimalFormat.format(KBSize) + " KB";
        } else if (size < 1024 * 1024 * 1024) {
            double MBSize = size / (1024.0 * 1024.0);
            text = decimalFormat.format(MBSize) + " MB";
        } else {
            double GBSize = size / (1024.0 * 1024 * 1024);
            text = decimalFormat.format(GBSize) + " GB";
        }
        return text;
    }
}
