package com.dranotec.sdk.common;

/**
 * Result callback, with T set by each request's parsed type.
 */
public interface TobResponse<T> {
    /**
     * Callback interface for delivering parsed responses.
     *
     * @param response defines type & format of the response data will be sent back to caller
     */
    void onResponse(T response);
}
