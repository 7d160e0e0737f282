package com.talletia.cloud.autoBackup;

public interface AutoBackupCallback {
    /**
     * deal the result of auto backup : success or fail.
     *
     * @param result backup result
     */
    void onBackupResult(boolean result);
}
