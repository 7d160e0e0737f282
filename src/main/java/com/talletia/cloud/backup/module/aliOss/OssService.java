/*
 * Wraps an OSS client bound to one bucket for listing, deleting and reading backup objects. create
 * builds the client with a credentials provider that fetches STS tokens from the configured
 * server, passing the access key as the token query parameter. The asynchronous methods store
 * their listener in a field and report through it from the SDK callback. A second call made before
 * the first finishes therefore sends both results to the newer listener. getFileContent and
 * getNoteAmount block on getObject, read the whole body into a string and return null or 0 on any
 * failure. Object keys and raw server messages pass through CloudBackupUtils.encryptDeviceId
 * before logging.
 */
package com.talletia.cloud.backup.module.aliOss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.DeleteMultipleObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteMultipleObjectResult;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.braranor.log.ASlog;
import com.talletia.cloud.backup.module.aliOss.utils.OssConfig;
import com.talletia.cloud.backup.module.event.DeleteEvent;
import com.talletia.cloud.utils.CloudBackupUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

public class OssService {

    public interface OnMultiDeleteServerCompleteListener {
        public void onComplete(DeleteEvent evt, List<String> dels);
    }

    /**
     * multi delete completed listener
     */
    OnMultiDeleteServerCompleteListener multiDeleteListener;

    public interface OnDeleteServerCompleteListener {
        public void onComplete(DeleteEvent evt, int id, int size, String path);
    }

    public interface OnGetItemDataCompleteListener {
        public void onComplete(boolean isSuccess, ListObjectsResult result);
    }

    /**
     * delete completed listener
     */
    OnDeleteServerCompleteListener deleteListener;
    /**
     * list objects completed listener
     */
    OnGetItemDataCompleteListener getItemListener;

    /**
     * Holds only the most recent list request, so cancelListTask can stop that one and no earlier
     * one.
     */
    private OSSAsyncTask listTask;

    public interface OnGetDeviceInfoCompleteListener {

    }

    /**
     * Public, so callers can issue SDK requests directly on the same client and bucket
     * credentials.
     */
    public OSS oss;

    private String bucketName;

    public OssService(OSS client, String bucketName) {
        this.oss = client;
        this.bucketName = bucketName;
    }

    /**
     * The access key is appended to the STS URL without encoding. The client allows at most five
     * requests at once and retries a failed one only once, with 15-second connect and socket
     * timeouts.
     */
    public static OssService create(Context context, String endpoint, String bucket, String acessKey) {
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(OssConfig.getBackupConfig().getStsServerUrl() + "?token=" + acessKey);
        ClientConfiguration conf = new ClientConfiguration();
        // 连接超时
        conf.setConnectionTimeout(15 * 1000);
        // socket超时
        conf.setSocketTimeout(15 * 1000);
        // 最大并发请求数
        conf.setMaxConcurrentRequest(5);
        // 失败后最大重试次数
        conf.setMaxErrorRetry(1);
        OSSClient client = new OSSClient(context, endpoint, credentialProvider, conf);
        return new OssService(client, bucket);
    }

    /**
     * Does nothing if listObjects has never been called.
     */
    public void cancelListTask() {
        if (listTask != null) {
            listTask.cancel();
        }
    }

    /**
     * index and size are passed unchanged to the listener, so a caller deleting a batch one key at
     * a time can tell which call finished. For example, index 2 with size 5 lets it know when the
     * last key is done. The listener is called on success and on failure, each time with the
     * request's object key.
     */
    public void deleteObject(String path, OnDeleteServerCompleteListener listener, final int index, final int size) {
        this.deleteListener = listener;
        DeleteObjectRequest del = new DeleteObjectRequest(bucketName, path);
        oss.asyncDeleteObject(del, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
            @Override
            public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                ASlog.debugTagged("asyncCopyAndDelObject", "success!" + "  getObjectKey:" + CloudBackupUtils.encryptDeviceId(request.getObjectKey()));
                deleteListener.onComplete(new DeleteEvent(true), index, size, request.getObjectKey());
            }

            @Override
            public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                ASlog.debugTagged("asyncCopyAndDelObject", "onFailure!" + "  getObjectKey:" + CloudBackupUtils.encryptDeviceId(request.getObjectKey()));
                // The listener runs before the exception details are logged, so it gets no error
                // information beyond the false DeleteEvent.
                deleteListener.onComplete(new DeleteEvent(false), index, size, request.getObjectKey());
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    ASlog.errorTagged("ErrorCode", serviceException.getErrorCode());
                    ASlog.errorTagged("RequestId", serviceException.getRequestId());
                    ASlog.errorTagged("HostId", serviceException.getHostId());
                    ASlog.errorTagged("RawMessage", CloudBackupUtils.encryptDeviceId(serviceException.getRawMessage()));
                }
            }
        });
    }

    /**
     * Lists up to 1000 keys per call. The splitter argument becomes the prefix filter, and a
     * non-empty path becomes the marker, so listing starts after that key. A caller pages by
     * passing the last key of the previous result as path. A null or empty path starts from the
     * beginning.
     */
    public void listObjects(String path, String splitter, OnGetItemDataCompleteListener listener) {
        this.getItemListener = listener;
        ASlog.debugTagged("AyncListObjects", "getFileList!");
        ListObjectsRequest listObjects = new ListObjectsRequest(bucketName);
        listObjects.setMaxKeys(1000);
        //将文件路径、间隔符封装到listObjectsRequest对象里面。
        listObjects.setPrefix(splitter);
        if (null != path && !"".equals(path)) {
            listObjects.setMarker(path);
        }
        // Keeping the returned task lets cancelListTask abort this request.
        listTask = oss.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
            @Override
            public void onSuccess(ListObjectsRequest listObjectsRequest, ListObjectsResult listObjectsResult) {
                ASlog.debugTagged("AyncListObjects", "Success!");
                getItemListener.onComplete(true, listObjectsResult);
            }

            @Override
            public void onFailure(ListObjectsRequest listObjectsRequest, ClientException e, ServiceException serviceException) {
                // On failure the listener gets a null result, so it must check isSuccess before
                // reading it.
                getItemListener.onComplete(false, null);
                // 请求异常。
                if (e != null) {
                    // 本地异常如网络异常等
                    e.printStackTrace();
                    ASlog.debugTagged("OssService", "AyncListObjects onFailure clientExcepion:" + e.getMessage());
                }
                if (serviceException != null) {
                    // 服务异常。
                    ASlog.errorTagged("AyncListObjects", " ErrorCode :" + serviceException.getErrorCode());
                    ASlog.errorTagged("AyncListObjects", " RequestId : " + serviceException.getRequestId());
                    ASlog.errorTagged("AyncListObjects", " HostId : " + serviceException.getHostId());
                    ASlog.errorTagged("AyncListObjects", " RawMessage :" + CloudBackupUtils.encryptDeviceId(serviceException.getRawMessage()));
                }
            }
        });
    }

    /**
     * On success the listener gets result.getDeletedObjects(), which the log line treats as possibly null. On
     * failure it gets the full requested list from request.getObjectKey().
     */
    public void deleteMultipleObjects(List<String> paths, OnMultiDeleteServerCompleteListener listener, final int size) {
        // The false flag asks for a non-quiet response, in which the server lists each deleted
        // key; onSuccess hands that list to the listener. The size argument is not used here.
        this.multiDeleteListener = listener;
        DeleteMultipleObjectRequest del = new DeleteMultipleObjectRequest(bucketName, paths, false);
        oss.asyncDeleteMultipleObject(del, new OSSCompletedCallback<DeleteMultipleObjectRequest, DeleteMultipleObjectResult>() {
            @Override
            public void onSuccess(DeleteMultipleObjectRequest request, DeleteMultipleObjectResult result) {
                ASlog.debugTagged("asyncCopyAndDelObject", "success!" +
                        "  requestSize:" + (request.getObjectKeys() != null ? request.getObjectKeys().size() : 0) +
                        ", deletedSize:" + (result.getDeletedObjects() != null ? result.getDeletedObjects().size() : 0) +
                        ",failedSize:" + (result.getFailedObjects() != null ? result.getFailedObjects().size() : 0));
                multiDeleteListener.onComplete(new DeleteEvent(true), result.getDeletedObjects());
            }

            @Override
            public void onFailure(DeleteMultipleObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                ASlog.debugTagged("asyncCopyAndDelObject", "onFailure!" +
                        "  requestSize:" + ( request.getObjectKeys() != null ? request.getObjectKeys().size() : 0));
                multiDeleteListener.onComplete( new DeleteEvent(false), request.getObjectKeys());
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    ASlog.errorTagged("ErrorCode", serviceException.getErrorCode());
                    ASlog.errorTagged("RequestId", serviceException.getRequestId());
                    ASlog.errorTagged("HostId", serviceException.getHostId());
                    ASlog.errorTagged("RawMessage", CloudBackupUtils.encryptDeviceId(serviceException.getRawMessage()));
                }
            }
        });
    }

    /**
     * Synchronous, so it must not run on the main thread. CRC64 checking is enabled on every
     * request, and the crc argument is only logged. The body is returned as a string in the
     * platform default charset, and the full content is written to the log. Returns null if the
     * stream is missing or any exception occurs.
     */
    public String getFileContent(String path, boolean crc) {
        ASlog.debugTagged("OssService", "syncGetFileContent:" + CloudBackupUtils.encryptDeviceId(path) + "--crc:" + crc);
        GetObjectRequest get = new GetObjectRequest(bucketName, path);
        ObjectMetadata meta = new ObjectMetadata();
        meta.setContentType("application/octet-stream");
        get.setCRC64(OSSRequest.CRC64Config.YES);
        try {
            GetObjectResult getResult = oss.getObject(get);
            ASlog.debugTagged("OssService", "syncGetFileContent Length:" + getResult.getContentLength());
            //获取文件输入流
            InputStream inputStream  = getResult.getObjectContent();
            int length = 0;
            byte[] buffer = new byte[1024*2];
            //建立一个字节输出流对象
            if(inputStream != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                //通过循环将读取的多个字节数据转换成字符串
                try {
                    // Copies the body in 2 KiB chunks until read returns -1. The finally block
                    // closes the input stream even if a read throws; that exception then reaches
                    // the outer catch, and the method returns null.
                    while((length = inputStream.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, length);
                    }
                } finally {
                    inputStream.close();
                }
                //返回字符串，并转码
                String str = byteArrayOutputStream.toString();
                byteArrayOutputStream.close();
                ASlog.debugTagged("OssService", "syncGetFileContent:" + str);
                return str;
            } else {
                ASlog.errorTagged("OssService", "syncGetFileContent-inputStream == null");
            }
        } catch (ClientException clientExcepion) {
            // 本地异常如网络异常等
            clientExcepion.printStackTrace();
            ASlog.errorTagged("OssService", "syncGetFileContent ClientException");
        } catch (ServiceException serviceException) {
            // 服务异常
            ASlog.errorTagged("OssService", "syncGetFileContent ServiceException");
            ASlog.errorTagged("RequestId", serviceException.getRequestId());
            ASlog.errorTagged("ErrorCode", serviceException.getErrorCode());
            ASlog.errorTagged("HostId", serviceException.getHostId());
            ASlog.errorTagged("RawMessage", CloudBackupUtils.encryptDeviceId(serviceException.getRawMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            ASlog.errorTagged("OssService", "syncGetFileContent IOException");
        }
        return null;
    }

    /**
     * Drops the last segment of path and reads notes/Note/descript.xml next to it. For example,
     * "a/b/backup.xml" becomes "a/b/notes/Note/descript.xml". path must contain '/'. Otherwise
     * lastIndexOf gives -1 and substring throws here, before the try block, so the exception
     * reaches the caller.
     */
    public int getNoteAmount(String path, boolean crc) {
        ASlog.debugTagged("OssService", "syncGetFileContent:" + CloudBackupUtils.encryptDeviceId(path) + "--crc:" + crc);
        String filename = path.substring(0, path.lastIndexOf('/'))+"/notes/Note/descript.xml";
        GetObjectRequest get = new GetObjectRequest(bucketName, filename);
        ObjectMetadata meta = new ObjectMetadata();
        meta.setContentType("application/octet-stream");
        get.setCRC64(OSSRequest.CRC64Config.YES);
        try {
            GetObjectResult getResult = oss.getObject(get);
            ASlog.debugTagged("OssService", "syncGetFileContent Length:" + getResult.getContentLength());
            //获取文件输入流
            InputStream inputStream  = getResult.getObjectContent();
            int length = 0;
            byte[] buffer = new byte[1024*2];
            //建立一个字节输出流对象
            if(inputStream != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                //通过循环将读取的多个字节数据转换成字符串
                try {
                    while((length = inputStream.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, length);
                    }
                } finally {
                    inputStream.close();
                }
                //返回字符串，并转码
                String str = byteArrayOutputStream.toString();
                // Takes the text between the first "<amount>" and "</amount>"; 8 is the length of
                // "<amount>". For example, "<amount>12</amount>" yields "12" and returns 12. A
                // missing tag makes substring throw, and a non-numeric value makes parseInt throw;
                // both land in the generic catch.
                String amount = str.substring(str.indexOf("<amount>")+8, str.indexOf("</amount>"));
                byteArrayOutputStream.close();
                ASlog.debugTagged("OssService", "syncGetFileContent:" + amount);
                return Integer.parseInt(amount);
            } else {
                ASlog.errorTagged("OssService", "syncGetFileContent-inputStream == null");
            }
        } catch (ClientException clientExcepion) {
            // 本地异常如网络异常等
            clientExcepion.printStackTrace();
            ASlog.errorTagged("OssService", "syncGetFileContent ClientException");
        } catch (ServiceException serviceException) {
            // 服务异常
            ASlog.errorTagged("OssService", "syncGetFileContent ServiceException");
            ASlog.errorTagged("RequestId", serviceException.getRequestId());
            ASlog.errorTagged("ErrorCode", serviceException.getErrorCode());
            ASlog.errorTagged("HostId", serviceException.getHostId());
            ASlog.errorTagged("RawMessage", CloudBackupUtils.encryptDeviceId(serviceException.getRawMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            ASlog.errorTagged("OssService", "syncGetFileContent IOException");
        }
        // 0 is returned for any failure as well as for a real count of zero.
        return 0;
    }

}
