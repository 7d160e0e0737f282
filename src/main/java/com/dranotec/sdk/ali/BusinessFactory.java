package com.dranotec.sdk.ali;

import com.aliyun.pds20220301.Client;
import com.dranotec.sdk.ali.account.AccountObjectImpl;
import com.dranotec.sdk.ali.download.DownloadObjectImpl;
import com.dranotec.sdk.ali.file.FileObjectImpl;
import com.dranotec.sdk.ali.thumbnail.ThumbnailObjectImpl;
import com.dranotec.sdk.ali.upload.UploadObjectImpl;
import com.dranotec.sdk.api.ApiCloudFactory;
import com.dranotec.sdk.api.ApiConfig;
import com.dranotec.sdk.api.account.AccountObject;
import com.dranotec.sdk.api.file.FileObject;
import com.dranotec.sdk.api.thumbnail.ThumbnailObject;
import com.dranotec.sdk.api.transfer.DownloadObject;
import com.dranotec.sdk.api.transfer.UploadObject;

/**
 * Hands out the drive's business objects, all over one PDS client made from the login's config.
 */
public class BusinessFactory extends ApiCloudFactory {

    private Client mClient;
    private ApiConfig mConfig;

    @Override
    public void init(ApiConfig config) throws Exception {
        mConfig = config;
        mClient = new Client(config.domainId, config.accessToken);
    }

    @Override
    public void destory() {
        mClient = null;
        mConfig = null;
    }

    @Override
    public void start() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(Class<T> api) {
        if (api == FileObject.class) {
            return (T) new FileObjectImpl(mClient, mConfig);
        } else if (api == UploadObject.class) {
            return (T) new UploadObjectImpl(mClient, mConfig);
        } else if (api == DownloadObject.class) {
            return (T) new DownloadObjectImpl(mClient, mConfig);
        } else if (api == ThumbnailObject.class) {
            return (T) new ThumbnailObjectImpl(mClient, mConfig);
        } else if (api == AccountObject.class) {
            return (T) new AccountObjectImpl(mClient);
        }
        return null;
    }
}
