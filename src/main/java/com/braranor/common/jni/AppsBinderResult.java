package com.braranor.common.jni;

/**
 * Result for AppsBinderClient native interface; the fields are filled in by native code.
 */
public class AppsBinderResult {
    // result code
    public int a;
    // result message
    public String b;
}
