/*
 * Hands out a new Logger on each call; the class argument is not used.
 */
package com.talletia.zcloud.sdk.utils;

public class MyLog {

    public static final Logger getLogger(Class class1) {
        return new Logger();
    }

}
