package com.talletia.zcloud.sdk.backup.entity;

/**
 * Reply of backup/sts, filled by Gson; no caller reads its fields.
 */
public class StsAuthResult {
}
