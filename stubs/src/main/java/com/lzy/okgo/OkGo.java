package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.io.IOException;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for OkGo: GET requests on the served OkHttp, their callbacks run on the main thread.
 */
public class OkGo {
    private static OkGo instance;
    private static Application context;
    private OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized OkGo getInstance() {
        if (instance == null) instance = new OkGo();
        return instance;
    }

    public static void init(Application app) {
        context = app;
    }

    public OkGo setHostnameVerifier(HostnameVerifier verifier) {
        client = client.newBuilder().hostnameVerifier(verifier).build();
        return this;
    }

    /** Cancels the queued and running requests with this tag; one cancelled before its reply reports no error. */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static class GetRequest {
        private final Request.Builder request;

        GetRequest(String url) {
            request = new Request.Builder().url(url).get();
        }

        public GetRequest tag(Object tag) {
            request.tag(tag);
            return this;
        }

        /** Downloads into the callback's file. */
        public void execute(final FileCallback callback) {
            final Handler main = getInstance().main;
            getInstance().client.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (!call.isCanceled()) main.post(() -> callback.onError(call, null, e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                        File file = callback.save(response, (c, t, f, s) -> main.post(() -> callback.downloadProgress(c, t, f, s)));
                        main.post(() -> callback.onSuccess(file, call, response));
                    } catch (IOException e) {
                        main.post(() -> callback.onError(call, response, e));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
