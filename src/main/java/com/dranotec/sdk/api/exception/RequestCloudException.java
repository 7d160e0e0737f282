package com.dranotec.sdk.api.exception;

/**
 * A cloud request failed; code is the service's error code (e.g. "QuotaExhausted.Drive"), null when only a message is known.
 */
public class RequestCloudException extends Exception {

    private String mCode;

    public RequestCloudException(String code, String message) {
        super(message);
        mCode = code;
    }

    public RequestCloudException(String message) {
        super(message);
    }

    public String getCode() {
        return mCode;
    }
}
