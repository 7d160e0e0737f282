/*
 * Settings restore composer that hands the output path to SettingsBackupHelper.restore, returning
 * 8194 on false and 8193 otherwise. Both constructors fix errorCount at 1 and startTime at 5 << 10
 * (5120).
 */
package com.braranor.backup.composer.settings;

import android.content.Context;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.file.SettingsBackupHelper;

public class SettingsRestoreExComposer extends Composer {

    SettingsBackupHelper helper;

    /**
     * This constructor sets no output path, so prepareOutputDir passes getOutPath's value without
     * a path having been set here.
     */
    public SettingsRestoreExComposer(Context context) {
        super(context);
        dataType = DataType.SETTINGS;
        startTime = 5 << 10;
        errorCount = 1;
        helper = new SettingsBackupHelper(context);
    }

    public SettingsRestoreExComposer(Context context, String restorePath) {
        super(context);
        setOutPath(restorePath);
        dataType = DataType.SETTINGS;
        startTime = 5 << 10;
        errorCount = 1;
        helper = new SettingsBackupHelper(context);
    }


    @Override
    public int prepareOutputDir() {
        if(!helper.restore(getOutPath())) {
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
