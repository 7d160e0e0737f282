/*
 * Adapts request outcomes to the remote IRecyclebinCallback. Transport errors become
 * onException(-1, message), and parsed responses become onComplete or onException depending on the
 * result's isOK. Each request in this package receives one as its listener.
 */
package cn.dradaria.cloud.sync.recyclebin.framework;

import android.os.RemoteException;

import cn.dradaria.cloud.net.SimpleRequestFuture;
import cn.dradaria.cloud.sync.NBCloudResponse;
import cn.dradaria.cloud.sync.common.recyclebin.IRecyclebinCallback;

import com.android.volley.VolleyError;

public class RecyclebinListener<Result extends NBCloudResponse> extends SimpleRequestFuture<Result> {

    private final IRecyclebinCallback callback;

    public RecyclebinListener(IRecyclebinCallback listener) {
        this.callback = listener;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        try {
            // -1 is a fixed code for every transport error, so the callback can tell these errors
            // apart only by their message.
            callback.onException(-1, error.getMessage());
        } catch (RemoteException e) {
            // A RemoteException means the binder call to the caller failed. It is logged and
            // dropped, since there is no other channel to report it.
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(final Result result) {

        // Deliver the result to the callback on a separate thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (result != null && result.isOK()) {
                        callback.onComplete(result);
                    } else {
                        callback.onException(result.getCode(), result.getMessage());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
