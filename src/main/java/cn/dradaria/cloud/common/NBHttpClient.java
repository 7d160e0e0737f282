/*
 * Wraps one process-wide Volley RequestQueue behind a lazily built singleton. Callers either queue
 * a request and return through add, or block on its result through execute. execute turns
 * interruption and request failures into RequestException.
 */
package cn.dradaria.cloud.common;

import android.content.Context;

import cn.dradaria.cloud.net.PostSyncRequest;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.ExecutionException;

public class NBHttpClient {
    private static final Object lock = new Object();

    private static volatile NBHttpClient instance;

    private final RequestQueue mQueue;


    private NBHttpClient(Context context) {
        mQueue = Volley.newRequestQueue(context);

    }

    /**
     * Double-checked locking on a volatile field. Only the first caller's Context builds the
     * queue, and later Context arguments are ignored.
     */
    public static NBHttpClient getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NBHttpClient(context);
                }
            }
        }

        return instance;
    }

    /**
     * The future is fetched before queuing, so get() waits on this request's outcome. It has no
     * timeout, and Volley delivers on the main thread by default, so a call from there would not
     * return.
     */
    public <Result> Result execute(PostSyncRequest<Result> request) throws RequestException {
        RequestFuture<Result> future = request.getFuture();
        mQueue.add(request);

        try {
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RequestException(e);
        }
    }

    public void add(Request<?> request) {
        mQueue.add(request);
    }

}
