/*
 * Process-wide holder, created on the first getInstance call, of the proxies keyed by string and
 * of the DataType-to-package map that BackupProxy fills on connect. The getters return the live
 * maps, so callers change the shared state directly.
 */
package com.braranor.backup.ui;

import com.braranor.backup.composer.DataType;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyBackupController {
    private static ThirdPartyBackupController instance = null;
    HashMap<String, BackupProxy> proxies = new HashMap<String, BackupProxy>();
    private Map<DataType,String> dataTypePaths = new HashMap<DataType, String>();

    public static ThirdPartyBackupController getInstance() {
        if (instance == null)
            instance = new ThirdPartyBackupController();
        return instance;
    }

    public HashMap<String, BackupProxy> getProxies() {
        return proxies;
    }

    public String getDataTypePath(DataType thirdParty) {
        return dataTypePaths.get(thirdParty);
    }

    public Map<DataType,String> getDataTypePaths(){
        return dataTypePaths;
    }

}
