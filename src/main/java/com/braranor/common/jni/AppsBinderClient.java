package com.braranor.common.jni;

/**
 * Wrapper for AppsBinder Native library
 */
public class AppsBinderClient {
    // check binder connection
    public static native int connect();    

    // send a command
    public static native int send(String msg);

    // send command with response
    public static native AppsBinderResult sendCmdEx(String msg);
}
