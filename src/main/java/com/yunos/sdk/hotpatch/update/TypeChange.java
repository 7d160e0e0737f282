package com.yunos.sdk.hotpatch.update;

/**
 * Numbers from the manifest's texts; a missing or malformed number reads as 0.
 */
public class TypeChange {
    public static long getStrToLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static int getStrToInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
