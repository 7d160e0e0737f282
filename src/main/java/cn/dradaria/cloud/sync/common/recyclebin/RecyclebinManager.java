/*
 * Client for the recycle-bin service. Each public method gets the binder interface from
 * getService, converts the SyncType to its int value, and wraps the caller's SimpleListener in a
 * callback Stub along with a creator that turns the service's JSON into the result type. A
 * RemoteException is passed to onRemoteExceptionOccurred and then rethrown to the caller. clear,
 * delete, restore and restoreMulti parse replies with NBResponse.CREATOR, while list and collect
 * use GarbageDataListCreator to build a List of entries.
 */
package cn.dradaria.cloud.sync.common.recyclebin;

import android.content.Context;
import android.os.RemoteException;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.NBResponse;
import cn.dradaria.cloud.utils.ParcelableJson;
import cn.dradaria.cloud.utils.SimpleListener;
import cn.dradaria.cloud.utils.ipcclient.IPCClient;

import java.util.List;

import org.json.JSONException;

public class RecyclebinManager extends IPCClient<IRecyclebinManager> {
    /**
     * Intent action that RecyclebinServiceHandler uses to address the recycle-bin service.
     */
    public static final String ACTION = "nubia.cloud.sync.RecyclebinManager";

    public RecyclebinManager(Context context) {
        // The handler supplies the service intent and converts the bound binder into an
        // IRecyclebinManager.
        super(context, new RecyclebinServiceHandler(context));
    }

    /**
     * Adapts binder callbacks to a SimpleListener; a null listener turns both callbacks into
     * no-ops.
     */
    private static class IRecyclebinCallbackIml<Result> extends IRecyclebinCallback.Stub {
        private final SimpleListener<Result> mListener;
        private final Jsonable.Creator<Result> mCreator;

        public IRecyclebinCallbackIml(SimpleListener<Result> listener, Jsonable.Creator<Result> creator) {
            mListener = listener;
            mCreator = creator;
        }

        @Override
        public void onComplete(ParcelableJson json) {
            if (mListener != null) {
                try {
                    // A JSONException from the creator is printed and the listener is not called
                    // at all, so in that case the caller gets neither onComplete nor onException.
                    mListener.onComplete(mCreator.createFromJson(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onException(int errCode, String message) {
            if (mListener != null) {
                mListener.onException(errCode, message);
            }
        }
    }

    public <Result> void clear(final String token, final SyncType type, final SimpleListener<NBResponse> listener) throws RemoteException {
        try {
            // type must not be null, because intValue is called on it before any remote call is
            // made.
            getService().clear(token, type.intValue(), new IRecyclebinCallbackIml<>(listener, NBResponse.CREATOR));
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    public <Result> void collect(String token, SimpleListener<List<Result>> listener, Jsonable.Creator<Result> creator) throws RemoteException {
        try {
            // With the item creator wrapped, onComplete delivers a List, and a reply without a
            // usable data array arrives as an empty list.
            Jsonable.Creator listCreator = new GarbageDataListCreator<>(creator);
            getService().collect(token, new IRecyclebinCallbackIml<>(listener, listCreator));
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    public <Result> void delete(String token, SyncType type, long serverVersion, long[] key, SimpleListener<NBResponse> listener) throws RemoteException {
        try {
            getService().delete(token, type.intValue(),serverVersion, key, new IRecyclebinCallbackIml<>(listener, NBResponse.CREATOR));
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    public <Result> void list(String token, SyncType type, int limit, int offset, SimpleListener<List<Result>> listener, Jsonable.Creator<Result> creator) throws RemoteException {
        try {
            Jsonable.Creator listCreator = new GarbageDataListCreator<>(creator);
            getService().list(token, type.intValue(), limit, offset, new IRecyclebinCallbackIml<>(listener, listCreator));
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    public <Result> void restore(String token, SyncType type, long[] keys, SimpleListener<NBResponse> listener) throws RemoteException {
        try {
            getService().restore(token, type.intValue(), keys, new IRecyclebinCallbackIml<>(listener, NBResponse.CREATOR));
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    public <Result> void restoreMulti(String token, SyncType type, long syncTime, long[] keys, SimpleListener<NBResponse> listener) throws RemoteException {
        try {
            // syncTime is sent as the syncVersion argument of restoreMulti.
            getService().restoreMulti(token, type.intValue(), syncTime, keys, new IRecyclebinCallbackIml<>(listener, NBResponse.CREATOR));
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }
}
