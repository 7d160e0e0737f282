/*
 * Supplies the backup configuration for OSS transfers. A default with a fixed bucket, STS server
 * URL and endpoint is built once at class load, with each URL passed through
 * CloudConfigCtrl.pointAt. From then on, any configuration installed through setBackupConfig takes
 * precedence in getBackupConfig.
 */
package com.talletia.cloud.backup.module.aliOss.utils;

import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import com.braranor.log.ASlog;
import com.talletia.zcloud.sdk.backup.entity.BackupConfig;

public class OssConfig {
    private static BackupConfig defaultConfig;
    private static BackupConfig customConfig;

    static {
        defaultConfig = new BackupConfig();
        defaultConfig.setBucketName("examplecloudoss");
        defaultConfig.setStsServerUrl(CloudConfigCtrl.pointAt("https://backup-api.example/backup/sts"));
        defaultConfig.setOssEndpoint(CloudConfigCtrl.pointAt("https://oss-cn-heyuan.aliyuncs.com"));
    }

    public static BackupConfig getBackupConfig() {
        BackupConfig backupConfig;
        if(customConfig == null){
            ASlog.errorTagged("OssConfig", "getBackupConfig defaulConfig");
            backupConfig = defaultConfig;
        } else {
            backupConfig = customConfig;
        }
        return backupConfig;
    }

    /**
     * The argument must not be null: it is dereferenced for logging before being stored.
     */
    public static void setBackupConfig(BackupConfig config) {
        ASlog.debugTagged("OssConfig", "config ossEndpoint:" + config.getOssEndpoint() + "--name:"+config.getBucketName() + "--stl:"+config.getStsServerUrl());
        customConfig = config;
    }
}
