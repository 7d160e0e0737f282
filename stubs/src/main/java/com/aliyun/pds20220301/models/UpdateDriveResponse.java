/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model UpdateDriveResponse (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class UpdateDriveResponse extends com.aliyun.tea.TeaModel {
    public java.util.Map<String, String> headers;
    public Integer statusCode;
    public Drive body;

    public UpdateDriveResponse setHeaders(java.util.Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public java.util.Map<String, String> getHeaders() {
        return headers;
    }

    public UpdateDriveResponse setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public UpdateDriveResponse setBody(Drive body) {
        this.body = body;
        return this;
    }

    public Drive getBody() {
        return body;
    }
}
