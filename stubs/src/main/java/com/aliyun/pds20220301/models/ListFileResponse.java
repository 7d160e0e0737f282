/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model ListFileResponse (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class ListFileResponse extends com.aliyun.tea.TeaModel {
    public java.util.Map<String, String> headers;
    public Integer statusCode;
    public ListFileResponseBody body;

    public ListFileResponse setHeaders(java.util.Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public java.util.Map<String, String> getHeaders() {
        return headers;
    }

    public ListFileResponse setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public ListFileResponse setBody(ListFileResponseBody body) {
        this.body = body;
        return this;
    }

    public ListFileResponseBody getBody() {
        return body;
    }
}
