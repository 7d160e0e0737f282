/*
 * Event carrying an error code and an optional message; the one-argument constructor leaves the
 * message null.
 */
package com.talletia.cloud.backup.module.event;

public class EvtError {
    public int errorCode;
    public String errorMessage;

    public EvtError(int errorCode) {
        this(errorCode, null);
    }

    public EvtError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
