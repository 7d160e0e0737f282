/*
 * Wraps the outcome of a call for the Response interface, holding either an error code and message
 * or a typed payload of type T.
 */
package com.dranotec.sdk.ali.common;

import com.dranotec.sdk.api.common.Response;

public class AliResponse<T> implements Response {

    private int errorCode;
    private String errorMsg;
    private T t;

    public AliResponse(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * With this constructor errorCode keeps Java's default of 0 and errorMsg stays null, so a
     * payload response reports code 0 and no message.
     */
    public AliResponse(T t) {
        this.t = t;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public T getResponse() {
        return t;
    }


}
