/*
 * Records one HTTP PUT upload result from HttpPutRequestObject: on status 200, the value of the
 * requested response header with no message; otherwise a null value, the status code and the error
 * body.
 */
package com.dranotec.sdk.ali.common;

import com.dranotec.sdk.api.common.Response;

public class HttpPutFileResponse implements Response {

    /**
     * Holds a response header value, not the response body, when built by HttpPutRequestObject.
     */
    private String response;
    private int errorCode;
    private String errorMsg;

    public HttpPutFileResponse(String response, int errorCode,String errorMsg) {
        this.response = response;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String getResponse() {
        return response;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }
}
