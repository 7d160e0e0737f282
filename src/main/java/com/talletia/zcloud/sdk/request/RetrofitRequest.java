package com.talletia.zcloud.sdk.request;

import okhttp3.OkHttpClient;

/**
 * Base of the Retrofit requests: they share one OkHttp client.
 */
public class RetrofitRequest {
    protected static class Holder {
        public static final OkHttpClient client = new OkHttpClient();
    }
}
