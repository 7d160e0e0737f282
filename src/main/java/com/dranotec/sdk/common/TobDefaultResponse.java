/*
 * Carries only an integer error number, set by the static create factory and read back through
 * getErrorNo.
 */
package com.dranotec.sdk.common;

public class TobDefaultResponse {

    private int mErrorNo;

    public static TobDefaultResponse create(int errorNo) {
        TobDefaultResponse response = new TobDefaultResponse();
        response.mErrorNo = errorNo;
        return response;
    }

    public int getErrorNo() {
        return mErrorNo;
    }
}
