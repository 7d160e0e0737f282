/*
 * Builds the POST to the server's /sync/push.zte endpoint that uploads locally changed records for
 * a sync session. Both factories read the records, either from a ClosableEnumeration or from a
 * JSONArray, and choose the body format: batches of up to 90 records go as inline JSON, larger
 * ones as a zip file. The chosen body goes to the private constructor, which turns off retries. On
 * the enumeration path each record goes to AttachmentCtrl.pushAttachments before it is serialized,
 * and the enumeration is closed once read. handlerResponse turns the server's reply into a
 * PushResponse.
 */
package cn.dradaria.cloud.sync.framework;

import android.content.Context;
import android.os.RemoteException;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.net.PostSyncRequest;
import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.attachment.AttachmentCtrl;
import cn.dradaria.cloud.sync.common.ClosableEnumeration;
import cn.dradaria.cloud.utils.ParcelableJson;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.http.MultiDataEntity;
import com.android.volley.http.RequestEntity;
import com.android.volley.http.StringEntity;
import com.android.volley.toolbox.RequestFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class PushRequest extends PostSyncRequest<PushResponse> {

    private PushRequest(String url, RequestEntity body, RequestFuture<PushResponse> future) {
        super(url, body, future);
        // Volley policy of a 5000 ms socket timeout, zero retries and a backoff multiplier of 1.0,
        // so a push that times out fails once and is not resent.
        setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
    }

    /**
     * The count is read first so the body format can be chosen before the enumeration is consumed;
     * both branches drain and close dirtyData. For example, 90 dirty records give an inline JSON
     * body and 91 give a zip file under filePath.
     */
    public static PushRequest newFromEnumeration(Context context, String sessionId, long version, ClosableEnumeration dirtyData, String filePath, SyncType type) throws SyncException {
        long count = 0;
        try {
            count = dirtyData.getCount();
        } catch (RemoteException e) {
            throw new SyncException("read dirty data count error", e);
        }
        String url = CloudConfigCtrl.getServerAddress(context) + "/sync/push.zte";
        // Large batches are uploaded as a zipped file instead of inline JSON
        if (count > 90) {
            File file = zipDirtyData(context, dirtyData, filePath, type);
            return createFileRequest(url, sessionId, version, file);
        } else {
            JSONArray dataArray = collectDirtyData(context, dirtyData, type);
            return createJsonRequest(url, sessionId, version, dataArray);
        }
    }

    /**
     * Applies the same 90-record threshold as newFromEnumeration to an in-memory array; below it
     * the caller's array is sent as is, with no AttachmentCtrl call.
     */
    public static PushRequest newFromJsonArray(Context context, String sessionId, long version, JSONArray dirtyData, String zipFilePath, SyncType type) throws SyncException {
        String url = CloudConfigCtrl.getServerAddress(context) + "/sync/push.zte";
        long count = dirtyData.length();
        if (count > 90) {
            File file = zipJsonArray(context, dirtyData, zipFilePath, type);
            return createFileRequest(url, sessionId, version, file);
        } else {
            return createJsonRequest(url, sessionId, version, dirtyData);
        }
    }

    /**
     * Multipart body carrying the zip; data_option is 1 here against 0 for the inline JSON body,
     * and each request gets its own new RequestFuture.
     */
    private static PushRequest createFileRequest(String url, String sessionId, long version, File file) {
        MultiDataEntity body = new MultiDataEntity();
        body.e("session_id", sessionId);
        body.e("sync_version", String.valueOf(version));
        body.e("data_option", String.valueOf(1));
        body.d("file", file);
        RequestFuture<PushResponse> rf = RequestFuture.newFuture();
        return new PushRequest(url, body, rf);
    }

    /**
     * Form body with the records serialized as one JSON array string under data; an empty array is
     * sent as "[]".
     */
    private static PushRequest createJsonRequest(String url, String sessionId, long version, JSONArray dataArray) {
        StringEntity body = new StringEntity();
        body.c("session_id", sessionId);
        body.c("sync_version", String.valueOf(version));
        body.c("data_option", String.valueOf(0));
        body.c("data", dataArray.toString());
        RequestFuture<PushResponse> rf = RequestFuture.newFuture();
        return new PushRequest(url, body, rf);
    }

    /**
     * filepath is treated as a directory and created if missing. The archive is named
     * <millis>.json.zip and holds a single entry <millis>.json, with one record per
     * CRLF-terminated line, pulled from the enumeration 10 at a time.
     */
    private static File zipDirtyData(Context context, ClosableEnumeration dirtyData, String filepath, SyncType type) throws SyncException {
        File file = new File(filepath);
        file.mkdirs();
        String fileName = System.currentTimeMillis() + ".json";
        File zipFile = new File(file, fileName + ".zip");
        ZipOutputStream zos = null;
        try {
            try {
                zos = new ZipOutputStream(new FileOutputStream(zipFile));
                ZipEntry zipEntry = new ZipEntry(fileName);
                zos.putNextEntry(zipEntry);
                while (dirtyData.hasNext()) {
                    List<ParcelableJson> dataList = dirtyData.getNext(10);
                    for (ParcelableJson jsonObject : dataList) {
                        AttachmentCtrl.pushAttachments(context, jsonObject, type.intValue());
                        zos.write((jsonObject.toString() + "\r\n").getBytes());
                    }
                }
            } finally {
                dirtyData.close();
            }
        } catch (IOException | RemoteException e) {
            throw new SyncException("read dirty data error2", e);
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return zipFile;
    }

    /**
     * Uses the same <millis>.json.zip layout as zipDirtyData, one array element per
     * CRLF-terminated line; JSONArray.get failures are wrapped in SyncException.
     */
    private static File zipJsonArray(Context context, JSONArray jsonArray, String filePath, SyncType type) throws SyncException {
        File file = new File(filePath);
        file.mkdirs();
        String fileName = System.currentTimeMillis() + ".json";
        File zipFile = new File(file, fileName + ".zip");
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            ZipEntry zipEntry = new ZipEntry(fileName);
            zos.putNextEntry(zipEntry);
            for (int i = 0; i < jsonArray.length(); i++) {
                zos.write((jsonArray.get(i).toString() + "\r\n").getBytes());
            }
        } catch (IOException | JSONException e) {
            throw new SyncException("push2-read dirty data error2", e);
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return zipFile;
    }

    /**
     * Drains the enumeration in batches of up to 10 into one in-memory JSONArray, closing it even
     * if a read fails; an empty enumeration yields an empty array.
     */
    private static JSONArray collectDirtyData(Context context, ClosableEnumeration dirtyData, SyncType type) throws SyncException {
        JSONArray dataArray = new JSONArray();
        try {
            try {
                while (dirtyData.hasNext()) {
                    List<ParcelableJson> dataList = dirtyData.getNext(10);
                    for (ParcelableJson jsonObject : dataList) {
                        AttachmentCtrl.pushAttachments(context, jsonObject, type.intValue());
                        dataArray.put(jsonObject);
                    }
                }
            } finally {
                dirtyData.close();
            }
        } catch (RemoteException e) {
            throw new SyncException("read dirty data error", e);
        }
        return dataArray;
    }

    @Override
    protected PushResponse handlerResponse(String data) throws ParseError {
        try {
            return new PushResponse(data);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorCode parseError = ErrorCode.SERVER_ERROR;
            return new PushResponse(parseError.getCode(), parseError.getMessage(null));
        }
    }
}
