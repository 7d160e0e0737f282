/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model ClearRecyclebinResponse (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class ClearRecyclebinResponse extends com.aliyun.tea.TeaModel {
    public java.util.Map<String, String> headers;
    public Integer statusCode;
    public java.util.Map<String, String> body;

    public ClearRecyclebinResponse setHeaders(java.util.Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public java.util.Map<String, String> getHeaders() {
        return headers;
    }

    public ClearRecyclebinResponse setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public ClearRecyclebinResponse setBody(java.util.Map<String, String> body) {
        this.body = body;
        return this;
    }

    public java.util.Map<String, String> getBody() {
        return body;
    }
}
