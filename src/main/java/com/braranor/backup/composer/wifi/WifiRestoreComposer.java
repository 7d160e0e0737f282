package com.braranor.backup.composer.wifi;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.vxx.wifi.WifiBackupInterface;

import java.io.File;

/**
 * Restores Wi-Fi networks, plus the optional WifiApInfo.json, from the out path.
 */
public class WifiRestoreComposer extends Composer {
    private WifiBackupInterface backupInterface = null;

    @Override
    public int prepareOutputDir() {
        File file = new File(getOutPath());
        File[] fileArray = file.listFiles();
        // listFiles returns null when the path is missing or not a directory; an empty directory
        // passes this check.
        if (fileArray == null) {
            return 8197;
        }
        File wifiConfig = new File(getOutPath()+File.separator+"WifiApInfo.json");
        if (isCancelled()) {
            return 8195;
        }
        // The AP info file is optional and, when present, is restored before the networks.
        if (wifiConfig.exists()){
            backupInterface.restoreWifiApInfo(wifiConfig.getAbsolutePath());
        }
        return backupInterface.restoreWifi();
    }

    @Override
    public String getSubFolder() {
        return "wifi";
    }

    @Override
    public boolean isRemote() {
        // The item count is read again here, so it reflects the backup data at this call.
        errorCount = CommonFunctions.getBackupItemCount(dataType);
        return true;
    }

    public WifiRestoreComposer(Context context) {
        super(context);

        backupInterface = new WifiBackupInterface(this, true);

        dataType = DataType.WIFI;
        logTag = "wifi";
        errorCount = CommonFunctions.getBackupItemCount(dataType);
    }

    /**
     * This constructor leaves errorCount unset until isRemote runs.
     */
    public WifiRestoreComposer(Context context, String folderPath) {
        super(context);

        backupInterface = new WifiBackupInterface(this, true);

        setOutPath(folderPath);

        dataType = DataType.WIFI;
        logTag = "wifi";
    }
}
