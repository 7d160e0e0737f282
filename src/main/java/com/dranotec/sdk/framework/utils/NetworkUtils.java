/*
 * Holds one static check that returns true on every call, without inspecting any state.
 */
package com.dranotec.sdk.framework.utils;

public class NetworkUtils {
    public static boolean isUnableNetwork() {
        return true;
    }
}
