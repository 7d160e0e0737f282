/*
 * Background thread that fetches the push secret key for the logged-in account;
 * CloudPushUtil.fetchSecretKey starts it when no key is stored. A non-empty key is put into
 * CryptoManage.key and saved as device_tag in cloud_push, so later fetchSecretKey calls load it
 * without a request.
 */
package com.talletia.cloud.push;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.accounts.secret.CryptoManage;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

public class CloudSecretKeyRequestTask extends Thread {

    private Context context;

    public CloudSecretKeyRequestTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        LogUtil.d("ztecloud_push", "CloudSecretKeyRequestTask");

        // Without an account there is no cloud token to send, so the task ends with nothing
        // stored.
        boolean isAccountLogin = NubiaAccountManager.getInstance(context).isAccountExist();
        if (!isAccountLogin) {
            LogUtil.d("ztecloud_push", "Account logout");
            return;
        }
        try {
            String cloudToken = NubiaAccountManager.getInstance(context).getCloudToken();
            LogUtil.d("ztecloud_push", "CloudSecretKeyRequestTask cloudToken empty=" + TextUtils.isEmpty(cloudToken));
            // The request is sent even when the cloud token is empty; only its emptiness is
            // logged.
            CloudSecretKeyRequest cloudSecretKeyRequest = CloudSecretKeyRequest.createRequest(context, cloudToken);

            CloudSecretKeyResponse cloudSecretKeyResponse = NBHttpClient.getInstance(context).execute(cloudSecretKeyRequest);
            String secretKey = cloudSecretKeyResponse.getSecretKey();
            LogUtil.d("ztecloud_push", "secretKey empty=" + TextUtils.isEmpty(secretKey));

            // An empty or null key leaves both CryptoManage.key and the stored device_tag
            // unchanged, so the next fetchSecretKey call starts another request.
            if (! TextUtils.isEmpty(secretKey)) {
                CryptoManage.key = secretKey;
                SharedPreferencesCtrl pushPreferences = new SharedPreferencesCtrl(context, "cloud_push");
                pushPreferences.put("device_tag", secretKey);
            }

        } catch (RequestException e) {
            // Request failures, including ACCOUNT_TOKEN_INVALID, are only logged.
            e.printStackTrace();
            if (ErrorCode.ACCOUNT_TOKEN_INVALID == e.getErrorCode()) {
            }
        }
    }
}
