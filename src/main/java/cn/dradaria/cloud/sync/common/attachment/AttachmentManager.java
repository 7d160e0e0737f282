/*
 * Client facade for the attachment service, binding through IPCClient with an
 * AttachServiceHandler. Each download call sends ids or cloud paths plus an op code to the
 * service. It wraps the caller's DownloadListener in a binder callback that turns each progress
 * ParcelableJson into an AttachmentData. The reply's "result" array is parsed into a list. A
 * RemoteException is reported to onRemoteExceptionOccurred and then rethrown.
 */
package cn.dradaria.cloud.sync.common.attachment;

import android.content.Context;
import android.os.RemoteException;

import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;
import cn.dradaria.cloud.utils.ipcclient.IPCClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *
 * 附件服务接口
 *
 */
public class AttachmentManager extends IPCClient<IAttachmentManager> {
    public static final String ACTION = "nubia.cloud.sync.AttachmentManager";
    public static final String RESULT_KEY = "result";

    /**
     * The binder object handed to the service, whose onStatus calls come back into this process.
     * With a null listener, progress is dropped. A JSONException from the creator is printed and
     * not passed on.
     */
    private static class IAttachCallbackIml<Result> extends IAttachCallback.Stub {
        public IAttachCallbackIml(DownloadListener<Result> listener, Jsonable.Creator<Result> creator) {
            this.mListener = listener;
            this.mCreator = creator;
        }

        private final DownloadListener<Result> mListener;
        private final Jsonable.Creator<Result> mCreator;

        @Override
        public void onStatus(int id, long cur, long max, ParcelableJson data)
                throws RemoteException {
            if (mListener != null) {
                try {
                    mListener.onStatus(id, cur, max, mCreator.createFromJson(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
    };

    public AttachmentManager(Context appContext) {
        super(appContext, new AttachServiceHandler(appContext));
    }

    /**
     * Returns null when the reply or its result array is missing. Each element is re-parsed from
     * its string form. If element 2 of 3 fails, the list returned holds only element 1.
     */
    private List<AttachmentData> getResultList(ParcelableJson json) {
        if (json == null) {
            return null;
        }

        JSONArray jsonArrayResult = json.getJSONArray(RESULT_KEY);
        if (jsonArrayResult == null) {
            return null;
        }
        List<AttachmentData> list = new ArrayList<AttachmentData>();
        try {
            for (int i = 0; i < jsonArrayResult.length(); ++i) {
                AttachmentData item = new AttachmentData(new ParcelableJson(jsonArrayResult.get(i).toString()));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    public List<AttachmentData> downloadAttachByServerIds(long[] ids, int op,
            DownloadListener<AttachmentData> listener) throws RemoteException {
        try {
            ParcelableJson json = getService().downloadAttachBySrverIds(ids, op,
                    new IAttachCallbackIml<AttachmentData>(listener, AttachmentData.CREATOR));

            return getResultList(json);
        } catch (RemoteException e) {
            // The base client is told about the failure first, then the caller still gets the
            // exception.
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    public List<AttachmentData> downloadAttachByCloudPaths(String[] paths, int op,
            DownloadListener<AttachmentData> listener) throws RemoteException {
        try {
            ParcelableJson json = getService().downloadAttachByCloudPaths(paths, op,
                    new IAttachCallbackIml<AttachmentData>(listener, AttachmentData.CREATOR));
            return getResultList(json);
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }
}
