package com.talletia.zcloud.sdk.base;

public class Config {
    /**
     * Both URLs end with '/', which Retrofit baseUrl requires.
     */
    private static String BACKUP_BASE_URL = "https://cloudapi.example/backup/";
    private static String SPACE_BASE_URL = "https://cloudapi.example/space/";

    public static String getBackupUrl() {
        return BACKUP_BASE_URL;
    }

    public static String getSpaceUrl() {
        return SPACE_BASE_URL;
    }
}
