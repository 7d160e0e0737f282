/*
 * Classifies OSS client error messages by substring matching, for callers deciding how to handle a
 * failure. A message is resumable when it contains any of a fixed set of fragments, and it is a
 * network error when it contains one of several connection or timeout phrases. Both checks are
 * static, return false for null and log the message they receive.
 */
package com.talletia.cloud.backup.module.aliOss.utils;

import com.braranor.log.ASlog;

import java.util.HashSet;

public class OssClientException {
    private static HashSet<String> resumableErrorMessages = new HashSet<String>();
    static {
        resumableErrorMessages.add("the length of file is 0");
        resumableErrorMessages.add("Can't create file at path");
        resumableErrorMessages.add("open failed");
    }

    public static boolean isResumableException(String errorMsg) {
        boolean canResume = false;
        ASlog.debugTagged("OssClientException", "canExceptionResume:" + errorMsg + "--canResumeError:" + resumableErrorMessages.size());
        if (errorMsg == null){
            return false;
        }

        // Any single matching fragment is enough, so the set's iteration order does not change the
        // result; matching is case-sensitive.
        for (String msg : resumableErrorMessages) {
            if (errorMsg.contains(msg)) {
                ASlog.debugTagged("OssClientException", "canExceptionResume  true");
                canResume = true;
                break;
            }
        }
        return canResume;
    }

    public static boolean isNetworkError(String errorMsg) {
        if(errorMsg == null){
            return false;
        }
        ASlog.debugTagged("OssClientException", "isNetworkError:" + errorMsg);
        // Only the last three phrases are compared against the lower-cased message; the first two
        // must match case exactly.
        return (errorMsg.contains("Unable to resolve host")
                || errorMsg.contains("Socket closed")
                || errorMsg.toLowerCase().contains("failed to connect to")
                || errorMsg.toLowerCase().contains("timeout")
                || errorMsg.toLowerCase().contains("read timeout")) ? true : false;

    }


}
