/*
 * Fetches download links for a file in the drive named by the config, through the pds Client. Both
 * methods fill a request with mConfig.driverId and the given file id, call the client and wrap the
 * result in an AliResponse. On any exception the stack trace is printed and null is returned.
 * getDownloadUrl wraps the whole response body, while getFileDownloadUrl reads the file's metadata
 * and wraps only its downloadUrl string.
 */
package com.dranotec.sdk.ali.download;

import com.aliyun.pds20220301.Client;
import com.aliyun.pds20220301.models.GetDownloadUrlRequest;
import com.aliyun.pds20220301.models.GetDownloadUrlResponse;
import com.aliyun.pds20220301.models.GetFileRequest;
import com.aliyun.pds20220301.models.GetFileResponse;
import com.dranotec.sdk.ali.common.AliResponse;
import com.dranotec.sdk.api.ApiConfig;
import com.dranotec.sdk.api.BusinessObject;
import com.dranotec.sdk.api.common.Response;
import com.dranotec.sdk.api.transfer.DownloadObject;

public class DownloadObjectImpl extends BusinessObject<Client> implements DownloadObject {
    public DownloadObjectImpl(Client client) {
        super(client);
    }

    public DownloadObjectImpl(Client client, ApiConfig config) {
        super(client, config);
    }

    @Override
    public Response getDownloadUrl(String fileId) {
        GetDownloadUrlRequest getDownloadUrlRequest = new GetDownloadUrlRequest();
        getDownloadUrlRequest.driveId = mConfig.driverId;
        getDownloadUrlRequest.fileId = fileId;
        try {
            GetDownloadUrlResponse response = mClient.getDownloadUrl(getDownloadUrlRequest);
            return new AliResponse<>(response.body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is the failure result, so callers must check for it before reading the response.
        return null;
    }

    @Override
    public Response getFileDownloadUrl(String fileId){
        GetFileRequest getFileRequest = new GetFileRequest();
        getFileRequest.driveId = mConfig.driverId;
        getFileRequest.fileId = fileId;
        try {
            GetFileResponse response = mClient.getFile(getFileRequest);
            return new AliResponse<>(response.body.downloadUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
