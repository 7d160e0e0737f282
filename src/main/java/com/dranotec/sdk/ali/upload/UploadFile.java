/*
 * Sends one byte range of a file to an upload URL with a blocking PUT and turns the outcome into a
 * string: the response's ETag header on success, PAUSE or CANCEL when uploadStop or uploadCancel
 * interrupted it, or null otherwise. Each doUpload clears both flags, builds a new OkHttpClient
 * and runs the call through execute, which records it in mCall under the object lock. uploadStop
 * and uploadCancel take the same lock, set their flag and cancel mCall. When one of them is called
 * from another thread, the blocked execute throws and doUpload returns the matching marker.
 */
package com.dranotec.sdk.ali.upload;

import com.google.gson.Gson;
import com.dranotec.sdk.common.NuLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UploadFile {
    private volatile Call mCall;
    private volatile boolean isPause;
    private volatile boolean isCancel;
    public static final String CANCEL ="cancel";
    public static final String PAUSE ="pause";

    public UploadFile() {

    }

    public String doUpload(String url, long startPos, long range, File mFile) {
        try {
            isPause=false;
            isCancel=false;
            NuLog.dDebug("UploadFile","doUpload url= " + url + " name=" + mFile.getName() + "doUpload pos="+startPos+" range="+range);
            // No listener is given, so a write failure inside the body is only logged there.
            final FileUploadRequestBody body = new FileUploadRequestBody(mFile, "", startPos, range, null);
            Request request = new Request.Builder()
                    .url(url)
                    .put(body)
                    .build();
            OkHttpClient mHttpClient = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 10, TimeUnit.SECONDS)).build();

            Response resp = execute(mHttpClient.newCall(request));
            String etag = resp.headers().get("ETag");
            // string() reads the whole response body, and Gson wraps it as a quoted JSON string
            // for the log.
            NuLog.dDebug("UploadFile","doUpload etag= " + etag +
                    "ok="+resp.code()+" msg="+resp.message()+ " body="+ new Gson().toJson(resp.body().string()));
            // A non-2xx reply falls through to the flag checks below, so it yields null unless a
            // stop or cancel was requested.
            if (resp.isSuccessful()) {
                return etag;
            }
        } catch (IOException e) {
            NuLog.i("UploadFile","doUpload e=" + e.getMessage());
            e.printStackTrace();
        }
        // Pause is checked before cancel, so PAUSE is returned if both were requested.
        if(isPause){
            return PAUSE;
        }
        if(isCancel){
            return CANCEL;
        }
        return null;
    }

    /**
     * Keeps the call for uploadStop and uploadCancel, and cancels it at once when either came first.
     */
    private Response execute(Call call) throws IOException {
        synchronized (this){
            mCall=call;
            if(isPause||isCancel){
                call.cancel();
            }
        }
        return call.execute();
    }

    /**
     * Has no effect until a doUpload has stored a call in mCall.
     */
    public synchronized void uploadCancel(){
        if(mCall!=null){
            isCancel =true;
            mCall.cancel();
        }
    }

    public synchronized void uploadStop(){
        if(mCall!=null){
            isPause=true;
            mCall.cancel();
        }
    }

    public String doUpload(String url, long startPos, long range, String mUri) {
        try {
            isPause=false;
            isCancel=false;
            NuLog.dDebug("UploadFile","doUpload url= " + url + " uri=" + mUri + "doUpload pos="+startPos+" range="+range);
            final FileUploadRequestBody body = new FileUploadRequestBody(mUri, "", startPos, range, null);
            Request request = new Request.Builder()
                    .url(url)
                    .put(body)
                    .build();
            // No read timeout is set here, unlike in the File overload, so OkHttp's default read
            // timeout applies.
            OkHttpClient mHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 10, TimeUnit.SECONDS)).build();

            Response resp = execute(mHttpClient.newCall(request));
            String etag = resp.headers().get("ETag");
            NuLog.dDebug("UploadFile","doUpload etag= " + etag +
                    "ok="+resp.code()+" msg="+resp.message()+ " body="+ new Gson().toJson(resp.body().string()));
            if (resp.isSuccessful()) {
                return etag;
            }
        } catch (IOException e) {
            NuLog.i("UploadFile","doUpload e=" + e.getMessage());
            e.printStackTrace();
        }
        if(isPause){
            return PAUSE;
        }
        if(isCancel){
            return CANCEL;
        }
        return null;
    }

}
