/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model BatchResponseBody (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class BatchResponseBody extends com.aliyun.tea.TeaModel {
    public java.util.List<BatchResponseBodyResponses> responses;

    public java.util.List<BatchResponseBodyResponses> getResponses() {
        return responses;
    }

    public static class BatchResponseBodyResponses extends com.aliyun.tea.TeaModel {
        public String id;
        public Integer status;
        public java.util.Map<String, String> body;

        public BatchResponseBodyResponses setId(String id) {
            this.id = id;
            return this;
        }

        public String getId() {
            return id;
        }

        public BatchResponseBodyResponses setStatus(Integer status) {
            this.status = status;
            return this;
        }

        public Integer getStatus() {
            return status;
        }

        public BatchResponseBodyResponses setBody(java.util.Map<String, String> body) {
            this.body = body;
            return this;
        }

        public java.util.Map<String, String> getBody() {
            return body;
        }
    }
}
