/*
 * Implements the two backup calls by queuing Retrofit calls through AsyncBaseNetCall, which
 * reports to the listener on the main thread. The Retrofit API is built on first use from
 * Config.getBackupUrl and cached in this instance.
 */
package com.talletia.zcloud.sdk.backup;

import android.content.Context;

import com.talletia.zcloud.sdk.IGeneralListener;
import com.talletia.zcloud.sdk.ZBackupAPI;
import com.talletia.zcloud.sdk.backup.entity.BackupConfig;
import com.talletia.zcloud.sdk.backup.entity.StsAuthResult;
import com.talletia.zcloud.sdk.base.AsyncBaseNetCall;
import com.talletia.zcloud.sdk.base.BaseResp;
import com.talletia.zcloud.sdk.base.Config;

public class ZBackupApiImpl extends ZBackupAPI {
    private ZBackupRequest.API api = null;

    /**
     * Synchronized so that concurrent first calls build one API. The base URL is read once, so
     * later changes behind Config.getBackupUrl do not reach an API that already exists.
     */
    private synchronized ZBackupRequest.API getApi() {
        if (api == null) {
            ZBackupRequest request = new ZBackupRequest(Config.getBackupUrl());
            api = request.getApi();
        }
        return api;
    }

    @Override
    public void getConfig(Context context, String token, IGeneralListener<BackupConfig> listener) {
        // The response is wrapped in BaseResp, so the listener gets its data when errCode is 0 and
        // gets onError with errCode and desc otherwise.
        new AsyncBaseNetCall<BaseResp<BackupConfig>>(context, listener).enqueue(getApi().fetchConfig(token));
    }

    @Override
    public void stsAuth(Context context, String token, IGeneralListener<StsAuthResult> listener) {
        // Typed without a BaseResp wrapper, so AsyncBaseNetCall passes the parsed StsAuthResult on
        // as it is, unless that type is itself a BaseResp.
        new AsyncBaseNetCall<StsAuthResult>(context, listener).enqueue(getApi().fetchStsAuth(token));
    }
}
