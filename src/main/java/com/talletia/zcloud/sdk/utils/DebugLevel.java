/*
 * Declares an empty interface with no members, so it carries no behavior.
 */
package com.talletia.zcloud.sdk.utils;

public interface  DebugLevel {
}
