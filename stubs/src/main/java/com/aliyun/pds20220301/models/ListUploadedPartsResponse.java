/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model ListUploadedPartsResponse (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class ListUploadedPartsResponse extends com.aliyun.tea.TeaModel {
    public java.util.Map<String, String> headers;
    public Integer statusCode;
    public ListUploadedPartsResponseBody body;

    public ListUploadedPartsResponse setHeaders(java.util.Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public java.util.Map<String, String> getHeaders() {
        return headers;
    }

    public ListUploadedPartsResponse setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public ListUploadedPartsResponse setBody(ListUploadedPartsResponseBody body) {
        this.body = body;
        return this;
    }

    public ListUploadedPartsResponseBody getBody() {
        return body;
    }
}
