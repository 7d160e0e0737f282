/*
 * Restores alarms from either a zip archive or the "Alarm" subfolder of a backup directory, and
 * setOutPath records which one through fromZip. For an archive, prepareOutputDir extracts the
 * alarms/alarm.db entry next to the archive, using the name dbBackup reports. It then points
 * outPath at that folder, restores, and deletes the extracted file; settings are not restored on
 * this path. For a folder, it restores the database and then alarm_settings2.json from the same
 * folder.
 */
package com.braranor.backup.composer.alarm;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.db.AlarmDBBackup;
import com.braranor.backup.format.db.AlarmSettingsBackup;
import com.braranor.backup.format.db.DBBackup;
import com.braranor.log.ASlog;

import java.io.File;

public class AlarmRestoreComposer extends Composer {
    private static String TAG = "AlarmRestoreComposer";
    private DBBackup dbBackup;
    boolean fromZip = false;

    public AlarmRestoreComposer(Context context, String path) {
        super(context);
        setOutPath(path);
        dataType = DataType.ALARM;
        logTag = "Alarm";
        dbBackup = new AlarmDBBackup(this);
    }

    @Override
    public void setOutPath(String path) {
        if (path == null) {
            return;
        }
        File test = new File(path);
        // Only an existing regular file ending in ".zip" counts as an archive. For example,
        // "/x/b.zip" is kept as given, while a directory "/x/b" falls through to the subfolder
        // form.
        if (test.exists() && test.isFile() && path.endsWith(".zip")) {
            this.outPath = path;
            fromZip = true;
            return;
        }
        // The separator check stops it from being doubled: both "/x/" and "/x" become "/x/Alarm/".
        if (path.endsWith(File.separator))
            outPath = path + getSubFolder() + File.separator;
        else
            outPath = path + File.separator + getSubFolder() + File.separator;
    }

    @Override
    public int prepareOutputDir() {
        ASlog.debugTagged(TAG, "AlarmRestoreComposer begin");
        if (fromZip) {
            File dbFolder = new File(outPath);
            String parent = dbFolder.getParent() + File.separator;
            String alarmDbfile = dbBackup.getDbFileName();
            String tmpDbtarget = parent + alarmDbfile;

            // If extraction fails, the method returns 8194 before outPath changes or any restore
            // runs.
            boolean bUnzip = CommonFunctions.extractZipEntry(outPath, "alarms/alarm.db", tmpDbtarget);
            if (!bUnzip) {
                return 8194;
            }
            // outPath now names the folder holding the extracted database rather than the archive,
            // and it stays that way after this call.
            outPath = parent;
            int result = dbBackup.restore(false);
            // A failed delete is only logged and does not change the returned result.
            boolean bDel = new File(tmpDbtarget).delete();
            ASlog.debugTagged(TAG, "bDel:" + bDel);
            return result;
        }
        int result = dbBackup.restore(false);
        String settingsBak = outPath + "alarm_settings2.json";
        new AlarmSettingsBackup(context).restoreSettings(settingsBak);
        return result;
    }

    @Override
    public String getSubFolder() {
        return "Alarm";
    }

    @Override
    public boolean isRemote() {
        // The count comes from getBackupItemCount for ALARM, not from the files at outPath.
        errorCount = CommonFunctions.getBackupItemCount(dataType);
        return true;
    }
}
