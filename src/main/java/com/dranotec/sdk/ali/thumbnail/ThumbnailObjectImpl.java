/*
 * Looks up a file's metadata through the pds Client and returns its thumbnail URL wrapped in an
 * AliResponse. The drive comes from mConfig.driverId.
 */
package com.dranotec.sdk.ali.thumbnail;

import com.aliyun.pds20220301.Client;
import com.aliyun.pds20220301.models.File;
import com.aliyun.pds20220301.models.GetFileRequest;
import com.aliyun.pds20220301.models.GetFileResponse;
import com.dranotec.sdk.ali.common.AliResponse;
import com.dranotec.sdk.api.ApiConfig;
import com.dranotec.sdk.api.BusinessObject;
import com.dranotec.sdk.api.common.Response;
import com.dranotec.sdk.api.thumbnail.ThumbnailObject;

public class ThumbnailObjectImpl extends BusinessObject<Client> implements ThumbnailObject {

    public ThumbnailObjectImpl(Client client) {
        super(client);
    }

    public ThumbnailObjectImpl(Client client, ApiConfig config) {
        super(client, config);
    }

    @Override
    public Response getThumbnailUrl(String fileId, int w, int h) {
        try {
            GetFileRequest getFileRequest = new GetFileRequest();
            getFileRequest.driveId=mConfig.driverId;
            getFileRequest.fileId=fileId;
            GetFileResponse response = mClient.getFile(getFileRequest);
            if (response==null) return null;
            File file = response.body;
            String thumbnail = file.thumbnail;
            // When the file has no thumbnail, the whole File object is wrapped instead, so the
            // response payload is a String in one case and a File in the other.
            if (thumbnail!=null) return new AliResponse<>(thumbnail);
            return new AliResponse<>(file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null means the call failed or returned no response; a null body also lands here through
        // the caught exception.
        return null;
    }
}
