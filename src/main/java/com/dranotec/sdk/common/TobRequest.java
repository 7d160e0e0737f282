/*
 * Wraps a single TobResponse callback, fixed at construction and returned unchanged by
 * getResponse.
 */
package com.dranotec.sdk.common;

public class TobRequest<T> {

    private TobResponse<T> mResponse;

    public TobRequest(TobResponse<T> response) {
        this.mResponse = response;
    }

    public TobResponse<T> getResponse() {
        return mResponse;
    }
}
