/*
 * Runs one Retrofit call at a time on a shared pool of five threads and passes the outcome to one
 * of three abstract callbacks that subclasses implement. enqueue returns at once; on a pool thread
 * it logs the request and executes the call. A 200–299 response goes to onSuccess with the parsed
 * body, any other status goes to onHttpError with its code, and an exception during execution goes
 * to onFailure. Every callback runs on a pool thread, not the caller's, and an exception thrown
 * inside a callback is logged rather than passed on.
 */
package com.talletia.zcloud.sdk.request;

import android.content.Context;

import com.talletia.zcloud.sdk.utils.Logger;
import com.talletia.zcloud.sdk.utils.MyLog;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okio.BufferedSink;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Response;

//Retrofit call 的异步封装
public abstract class AsyncNetCall<T> {
    protected Context context;
    /**
     * getClass() is used instead of a class literal, so log entries carry the concrete subclass's
     * name.
     */
    protected Logger logger = MyLog.getLogger(getClass());

    public AsyncNetCall(Context context) {
        this.context = context;
    }

    /**
     * For POST, writes the body into memory through an Okio sink so its text can be logged next to
     * the request line. Other methods log only the request line, and a POST with a null body logs
     * nothing. An exception while copying the body is printed, and the call still runs afterwards.
     */
    private void logRequest(Call call) {
        if ("POST".equalsIgnoreCase(call.request().method())) {
            try {
                if (call.request().body() != null) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream((int) call.request().body().contentLength());
                    BufferedSink bufferedSink = Okio.buffer(Okio.sink(outputStream));
                    call.request().body().writeTo(bufferedSink);
                    // The buffered sink holds bytes until flushed, so without this the output
                    // stream could be empty or cut short when it is logged.
                    bufferedSink.flush();
                    // header values may carry credentials, so only their names are logged
                    logger.logInfo(call.request().toString() + "," + outputStream.toString() + "," + call.request().headers().names());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            logger.logInfo("" + call.request().toString());
        }
    }

    /**
     * A Retrofit Call can be executed only once, so passing a call that already ran makes execute
     * throw, and the result is reported through onFailure.
     */
    public void enqueue(final Call<T> call) {
        ThreadPoolHolder.submit(new Thread() {
            @Override
            public void run() {
                logRequest(call);

                try {
                    // execute blocks this pool thread; network errors and converter errors, such
                    // as a parse failure in ResponseBodyConverter, throw here.
                    final Response<T> resp = call.execute();
                    logger.logInfo("AsyncNetCall resp:" + resp);
                    // For example, a 404 skips the body and calls onHttpError(404).
                    if (resp.isSuccessful()) {
                        // Callback exceptions are caught here so that a failing onSuccess is not
                        // reported a second time through onFailure by the outer catch.
                        try {
                            onSuccess(resp.body());
                        } catch (Exception e) {
                            logger.logErrorWithException("get an exception in callback", e);
                        }
                    } else {
                        logger.logError("AsyncNetCall fail code: " + resp.code() + ",errorResp:" +
                                (resp.headers() != null ? resp.headers().toString() : ""));
                        try {
                            onHttpError(resp.code());
                        } catch (Exception e2) {
                            logger.logErrorWithException("get an exception in callback", e2);
                        }
                    }
                } catch (Exception e) {
                    logger.logError("AsyncNetCall fail e:" + e.toString());
                    try {
                        onFailure(e);
                    } catch (Exception e2) {
                        logger.logErrorWithException("get an exception in callback", e2);
                    }
                }
            }
        });
    }

    public abstract void onSuccess(T response);

    public abstract void onFailure(Exception e);

    public abstract void onHttpError(int code);

    /**
     * Five fixed threads serve all instances; with more than five calls pending, the rest wait in
     * the executor's unbounded queue. If submission throws, the error is printed and no callback
     * ever fires for that call.
     */
    public static class ThreadPoolHolder {
        private static ExecutorService executor = Executors.newFixedThreadPool(5);
        public static void submit(Runnable runnable) {
            try {
                executor.submit(runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
