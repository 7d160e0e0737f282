/*
 * Restores settings through SettingsBackup from either a zip archive or a directory; setOutPath
 * picks the mode from the given path. For a zip, prepareOutputDir extracts the settings database
 * to a temporary file beside the archive and points outPath at that folder. It then runs the
 * restore and deletes the file.
 */
package com.braranor.backup.composer.settings;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.db.SettingsBackup;
import com.braranor.log.ASlog;

import java.io.File;

public class SettingsRestoreComposer extends Composer {
    boolean zipRestore = false;
    private SettingsBackup settingsBackup = null;

    public SettingsRestoreComposer(Context context, String restorePath) {
        super(context);
        setOutPath(restorePath);
        settingsBackup = new SettingsBackup(this);
        dataType = DataType.SETTINGS;
        logTag = "Setting";
    }

    @Override
    public void setOutPath(String restorePath) {
        File fp = new File(restorePath);
        if(fp.exists()
                && fp.isFile()
                && restorePath.endsWith(".zip")) {
            outPath = restorePath;
            zipRestore = true;
        } else {
            outPath = restorePath + getSubFolder() + "/";
        }
    }

    @Override
    public int prepareOutputDir() {
        if(zipRestore) {
            File fp = new File(outPath);
            String parentPath = fp.getParent() + File.separator;
            String tmpDBPath = parentPath + "settings.db";
            if(CommonFunctions.extractZipEntry(outPath, "settings/settings.db", tmpDBPath)) {
                // outPath now names the folder holding the extracted settings.db rather than the
                // archive itself.
                outPath = parentPath;
                int ret = settingsBackup.startRestore();
                ASlog.print("bDel:" + new File(tmpDBPath).delete());
                return ret;
            }
            return 8194;
        }

        File fp = new File(getOutPath());
        // listFiles gives null when the path is not a readable directory, which yields 8197; an
        // empty directory still reaches startRestore.
        File[] files = fp.listFiles();
        if(files == null) {
            return 8197;
        }
        return settingsBackup.startRestore();
    }

    @Override
    public boolean isRemote() {
        if(CommonFunctions.isTypeSupported(dataType, context)) {
            // errorCount takes the table count only when the settings type is supported; the
            // method returns true either way.
            errorCount = settingsBackup.getTableCount();
        }
        return true;
    }

    @Override
    public String getSubFolder() {
        return "Setting";
    }
}
