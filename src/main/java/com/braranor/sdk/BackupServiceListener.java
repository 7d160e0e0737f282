package com.braranor.sdk;

import com.braranor.backup.ui.BackupProxy;

/**
 * Told when a bound backup service has handed over its app information.
 */
public interface BackupServiceListener {
    void onProxyUpdate(BackupProxy proxy, String packageName);
}
