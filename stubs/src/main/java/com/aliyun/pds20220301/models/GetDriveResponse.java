/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model GetDriveResponse (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class GetDriveResponse extends com.aliyun.tea.TeaModel {
    public java.util.Map<String, String> headers;
    public Integer statusCode;
    public Drive body;

    public GetDriveResponse setHeaders(java.util.Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public java.util.Map<String, String> getHeaders() {
        return headers;
    }

    public GetDriveResponse setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public GetDriveResponse setBody(Drive body) {
        this.body = body;
        return this;
    }

    public Drive getBody() {
        return body;
    }
}
