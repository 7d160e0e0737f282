/*
 * Entry point for the backup service calls, each asynchronous and reporting through an
 * IGeneralListener. getInstance builds a new ZBackupApiImpl on every call, so each caller's
 * instance lazily creates its own Retrofit API.
 */
package com.talletia.zcloud.sdk;

import android.content.Context;

import com.talletia.zcloud.sdk.backup.ZBackupApiImpl;
import com.talletia.zcloud.sdk.backup.entity.BackupConfig;
import com.talletia.zcloud.sdk.backup.entity.StsAuthResult;

public abstract class ZBackupAPI {

    public static ZBackupAPI getInstance(){
        return new ZBackupApiImpl();
    }

    /**
     * 获取备份配置信息
     */
    public abstract void getConfig(Context context, String token, IGeneralListener<BackupConfig> listener);

    /**
     * 获取 sts 鉴权信息
     */
    public abstract void stsAuth(Context context, String token, IGeneralListener<StsAuthResult> listener);
}
