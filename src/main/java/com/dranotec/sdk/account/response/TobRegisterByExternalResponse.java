package com.dranotec.sdk.account.response;

/**
 * Result of a registration with an outside token; error number 0 is success.
 */
public class TobRegisterByExternalResponse {

    private final int mErrorNo;

    public TobRegisterByExternalResponse(int errorNo) {
        mErrorNo = errorNo;
    }

    public int getErrorNo() {
        return mErrorNo;
    }
}
