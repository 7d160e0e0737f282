/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model ListRecyclebinResponse (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class ListRecyclebinResponse extends com.aliyun.tea.TeaModel {
    public java.util.Map<String, String> headers;
    public Integer statusCode;
    public ListRecyclebinResponseBody body;

    public ListRecyclebinResponse setHeaders(java.util.Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public java.util.Map<String, String> getHeaders() {
        return headers;
    }

    public ListRecyclebinResponse setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public ListRecyclebinResponse setBody(ListRecyclebinResponseBody body) {
        this.body = body;
        return this;
    }

    public ListRecyclebinResponseBody getBody() {
        return body;
    }
}
