/*
 * Supplies the base URLs for the backup and space services, passing the stored default through
 * CloudConfigCtrl.pointAt on every call.
 */
package com.talletia.zcloud.sdk.base;

import cn.dradaria.cloud.common.dev.CloudConfigCtrl;

public class Config {
    private static String BACKUP_BASE_URL = "https://cloudapi.example/backup/";
    private static String SPACE_BASE_URL = "https://cloudapi.example/space/";

    public static String getBackupUrl() {
        return CloudConfigCtrl.pointAt(BACKUP_BASE_URL);
    }

    public static String getSpaceUrl() {
        return CloudConfigCtrl.pointAt(SPACE_BASE_URL);
    }
}
