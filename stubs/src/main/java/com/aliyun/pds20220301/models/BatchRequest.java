/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model BatchRequest (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class BatchRequest extends com.aliyun.tea.TeaModel {
    public String resource;
    public java.util.List<BatchRequestRequests> requests;

    public BatchRequest setResource(String resource) {
        this.resource = resource;
        return this;
    }

    public BatchRequest setRequests(java.util.List<BatchRequestRequests> requests) {
        this.requests = requests;
        return this;
    }

    public static class BatchRequestRequests extends com.aliyun.tea.TeaModel {
        public String id;
        public String method;
        public String url;
        public java.util.Map<String, String> body;

        public BatchRequestRequests setId(String id) {
            this.id = id;
            return this;
        }

        public String getId() {
            return id;
        }

        public BatchRequestRequests setMethod(String method) {
            this.method = method;
            return this;
        }

        public String getMethod() {
            return method;
        }

        public BatchRequestRequests setUrl(String url) {
            this.url = url;
            return this;
        }

        public String getUrl() {
            return url;
        }

        public BatchRequestRequests setBody(java.util.Map<String, String> body) {
            this.body = body;
            return this;
        }

        public java.util.Map<String, String> getBody() {
            return body;
        }
    }
}
