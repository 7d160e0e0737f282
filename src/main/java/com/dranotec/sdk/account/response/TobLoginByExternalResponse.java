package com.dranotec.sdk.account.response;

/**
 * Result of a login with an outside token; error number 0 is success.
 */
public class TobLoginByExternalResponse {

    private final int mErrorNo;

    public TobLoginByExternalResponse(int errorNo) {
        mErrorNo = errorNo;
    }

    public int getErrorNo() {
        return mErrorNo;
    }
}
