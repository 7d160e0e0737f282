/*
 * Builds the POST request that pushes attachment records to the /sync/attachment.zte endpoint,
 * sending them inline or zipped depending on the record count. create resolves the URL and picks
 * one of the two private builders. For the zipped case it first writes the records to a file with
 * generateDataFile. Both builders send cloud_token, sync_version, data_option and data_type, and
 * each request gets its own RequestFuture. Server replies are parsed into PushAttachResponse, and
 * a body that cannot be parsed becomes an error response.
 */
package cn.dradaria.cloud.sync.attachment;

import android.content.Context;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.net.PostSyncRequest;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ParcelableJson;

import com.android.volley.ParseError;
import com.android.volley.http.MultiDataEntity;
import com.android.volley.http.RequestEntity;
import com.android.volley.http.StringEntity;
import com.android.volley.toolbox.RequestFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class PushAttachRequest extends PostSyncRequest<PushAttachResponse> {

    public static PushAttachRequest create(Context context, String cloudToken, long syncVersion,
            JSONArray array, String cachePath, int type) {
        // At 91 records or more the array is zipped and sent as a multipart file with data_option
        // 1. Up to 90 records go inline as a form string with data_option 0. A zip that cannot be
        // written gives null.
        int arrayLength = array.length();
        // The address is read from CloudConfigCtrl on every create call, so a changed server
        // setting applies to the next request.
        final String URL = CloudConfigCtrl.getServerAddress(context)
                + "/sync/attachment.zte";
        // 超过90条时压缩成文件上传
        if (arrayLength > 90) {
            if (LogUtil.DEBUG)
                LogUtil.d("PushAttachRequest--create==" + array.length());
            // A failed zip write makes create return null, so callers must check for it before
            // queuing the request.
            File file = generateDataFile(context, array, cachePath, type);
            if (null == file)
                return null;
            return createMultipartRequest(URL, cloudToken, syncVersion, file, type);
        } else {
            if (LogUtil.DEBUG)
                LogUtil.d("PushAttachRequest--create==" + array.length());
            return createStringRequest(URL, cloudToken, syncVersion, array, type);
        }
    }

    /**
     * 创建MultipartRequest
     * 
     * @param file
     *            压缩包
     * @param type
     *            数据命令字
     */
    private static PushAttachRequest createMultipartRequest(String url, String cloudToken,
            long syncVersion, File file, int type) {
        MultiDataEntity data = new MultiDataEntity();
        data.e("cloud_token", cloudToken);
        data.e("sync_version", String.valueOf(syncVersion));
        data.e("data_option", String.valueOf(1));
        data.e("data_type", String.valueOf(type));
        // Same keys as the string variant, but data_option is 1 and the records travel as the zip
        // under the key file instead of a data value.
        data.d("file", file);
        RequestFuture<PushAttachResponse> future = RequestFuture.newFuture();
        return new PushAttachRequest(url, data, future);
    }

    /**
     * 创建StringRequest
     * 
     * @param array
     *            组装好的json字符串
     * @param type
     *            数据命令字
     */
    private static PushAttachRequest createStringRequest(String url, String cloudToken,
            long syncVersion, JSONArray array, int type) {
        StringEntity data = new StringEntity();
        data.c("cloud_token", cloudToken);
        data.c("sync_version", String.valueOf(syncVersion));
        data.c("data_option", String.valueOf(0));
        data.c("data_type", String.valueOf(type));
        // The whole array travels as one JSON string under data; larger batches go through the zip
        // file instead.
        data.c("data", array.toString());
        RequestFuture<PushAttachResponse> future = RequestFuture.newFuture();
        return new PushAttachRequest(url, data, future);
    }

    private static File generateDataFile(Context context, JSONArray array, String cachePath,
            int type) {
        File parent = new File(cachePath);
        parent.mkdirs();
        // The timestamp names both the entry and the archive: time T gives the entry T.json inside
        // T.json.zip. Two calls in the same millisecond with the same cachePath target the same
        // file.
        String name = System.currentTimeMillis() + ".json";
        File file = new File(parent, name + ".zip");
        ZipOutputStream zos = null;
        boolean complete = false;
        try {
            // 每条记录一行写入压缩包
            zos = new ZipOutputStream(new FileOutputStream(file));
            zos.putNextEntry(new ZipEntry(name));
            for (int i = 0; i < array.length(); i++) {
                // Each record is rewrapped as a ParcelableJson, serialized and followed by CRLF,
                // giving one JSON object per line; getBytes uses the platform default charset.
                String recordString = new ParcelableJson(array.getJSONObject(i)).toString();
                zos.write((recordString + "\r\n").getBytes());
            }
            complete = true;
        } catch (IOException | JSONException e) {
            if (LogUtil.DEBUG)
                LogUtil.d("PushAttachRequest--generateDataFile--" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (null != zos) {
                try {
                    zos.close();
                } catch (IOException e) {
                    // A close failure also counts as failure, because ZipOutputStream writes the
                    // archive's closing directory on close. The file is then deleted and null
                    // returned.
                    complete = false;
                    e.printStackTrace();
                }
            }
        }
        if (!complete) {
            file.delete();
            return null;
        }
        return file;
    }

    public PushAttachRequest(String url, RequestEntity entity,
            RequestFuture<PushAttachResponse> future) {
        super(url, entity, future);
    }

    @Override
    protected PushAttachResponse handlerResponse(String response) throws ParseError {
        try {
            return new PushAttachResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not valid JSON is mapped to a SERVER_ERROR response rather than a
            // ParseError, so callers get a response object with a code to inspect.
            ErrorCode errorCode = ErrorCode.SERVER_ERROR;
            return new PushAttachResponse(errorCode.getCode(), errorCode.getMessage(null));
        }
    }

}
