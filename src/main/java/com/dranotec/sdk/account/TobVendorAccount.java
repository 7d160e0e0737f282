package com.dranotec.sdk.account;

import com.dranotec.sdk.account.response.TobLoginByExternalResponse;
import com.dranotec.sdk.account.response.TobRegisterByExternalResponse;
import com.dranotec.sdk.common.NuLog;
import com.dranotec.sdk.common.TobErrorCode;
import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.framework.ApiCloud;
import com.dranotec.sdk.repository.provider.CloudProvider;
import com.dranotec.sdk.repository.provider.dao.NodeDao;

/**
 * Login to the drive with an access token the vendor (own server) handed out.
 */
public class TobVendorAccount {

    private static final String TAG = "TobVendorAccount";
    private static final TobVendorAccount INSTANCE = new TobVendorAccount();

    private TobAccountDelegate mDelegate;

    public static TobVendorAccount getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return TobAccount.getInstance().isLogin();
    }

    public void setDelegate(TobAccountDelegate delegate) {
        mDelegate = delegate;
    }

    public void loginByVendor(String token, TobRequest<TobLoginByExternalResponse> request) {
        loginByVendor(token, null, null, request);
    }

    /**
     * Sets up the drive client for (token, domain, drive) and answers error number 0, or the SDK's error on failure.
     */
    public void loginByVendor(String token, String driveId, String domainId, TobRequest<TobLoginByExternalResponse> request) {
        int errorNo = 0;
        try {
            ApiCloud.INSTANCE.initializer(token, domainId, null, null, driveId);
        } catch (Exception e) {
            NuLog.i(TAG, "loginByVendor e=" + e.getMessage());
            errorNo = TobErrorCode.RESULT_FAIL;
        }
        TobAccount.getInstance().setLogin(errorNo == 0);
        if (request != null && request.getResponse() != null) {
            request.getResponse().onResponse(new TobLoginByExternalResponse(errorNo));
        }
    }

    public void registerByVendor(String token, TobRequest<TobRegisterByExternalResponse> request) {
        if (request != null && request.getResponse() != null) {
            request.getResponse().onResponse(new TobRegisterByExternalResponse(0));
        }
    }

    /**
     * Ends the session and drops the cached tree of the drive, which belongs to this account.
     */
    public void logout() {
        TobAccount.getInstance().setLogin(false);
        ApiCloud.INSTANCE.destory();
        ((NodeDao) CloudProvider.INSTANCE.getDao(CloudProvider.TABLE_NODE)).deleteAll();
    }
}
