/*
 * Data holder for the backup settings carried in the data field of the config/query response:
 * bucketName, ossEndpoint and stsServerUrl. Gson fills it by field name, so renaming a field
 * breaks parsing.
 */
package com.talletia.zcloud.sdk.backup.entity;

public class BackupConfig {
    private String bucketName;
    private String ossEndpoint;
    private String stsServerUrl;

    public String getBucketName() {
        return bucketName;
    }

    public String getOssEndpoint() {
        return ossEndpoint;
    }

    public String getStsServerUrl() {
        return stsServerUrl;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setOssEndpoint(String ossEndpoint) {
        this.ossEndpoint = ossEndpoint;
    }

    public void setStsServerUrl(String stsServerUrl) {
        this.stsServerUrl = stsServerUrl;
    }
}
