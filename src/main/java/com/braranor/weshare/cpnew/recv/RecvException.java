/*
 * Failure while receiving one item, carrying a numeric code; run retries only codes 1 and 2.
 */
package com.braranor.weshare.cpnew.recv;

public class RecvException extends Exception {
    private int code;

    public RecvException(int code, String message) {
        super(message);
        this.code = code;
    }

    public boolean canRetry() {
        return code == 1 || code == 2;
    }

    public int getCode() {
        return code;
    }
}
