/*
 * Settings backup composer that passes the output path to SettingsBackupHelper.backup2. It fixes
 * errorCount at 1 and startTime at 5 << 10 (5120) instead of measuring them.
 */
package com.braranor.backup.composer.settings;

import android.content.Context;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.file.SettingsBackupHelper;

public class SettingsBackupExComposer extends Composer {

    SettingsBackupHelper helper;

    public SettingsBackupExComposer(Context context, String backupPath) {
        super(context);
        setBackupPath(backupPath);
        dataType = DataType.SETTINGS;
        startTime = 5 << 10;
        errorCount = 1;
        helper = new SettingsBackupHelper(context);
    }

    @Override
    public int prepareOutputDir() {
        // A false result from the helper maps to 8194 and a true one to 8193; this method returns
        // no other value.
        if(!helper.backup2(getOutPath())) {
            return 8194;
        }
        return 8193;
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
