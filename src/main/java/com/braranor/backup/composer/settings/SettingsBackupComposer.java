/*
 * Composer for settings backup that hands the work to a SettingsBackup built on itself. The
 * constructor stores that object's table count in errorCount and its data size in startTime.
 * prepareOutputDir starts the backup only when the table count is nonzero.
 */
package com.braranor.backup.composer.settings;

import android.content.Context;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.db.SettingsBackup;

public class SettingsBackupComposer extends Composer {
    private SettingsBackup settingsBackup = null;
    public SettingsBackupComposer(Context context, String backupPath) {
        super(context);
        setBackupPath(backupPath);
        dataType = DataType.SETTINGS;
        logTag = "Setting";
        settingsBackup = new SettingsBackup(this);
        errorCount = settingsBackup.getTableCount();
        startTime = settingsBackup.getDataSize();
        // A reported size of 0 is replaced by 5 << 10, that is 5120.
        if (startTime == 0) {
            startTime = 5 << 10;
        }
    }

    @Override
    public int prepareOutputDir() {
        if(errorCount == 0) {
            return 8197;
        }
        return settingsBackup.startBackup();
    }

    @Override
    public String getSubFolder() {
        return "Setting";
    }

    @Override
    public boolean isRemote() {
        return true;
    }
}
