/*
 * Data entry for an app, whose size is the backed-up app info's file size, or zero when no app
 * info is set. Neither field has a setter.
 */
package com.braranor.weshare.activity.cp.sysdata;

import com.braranor.backup.application.BackupAppInfo;

import java.util.List;

public class AppSysData extends SysData {
    private BackupAppInfo appInfo;
    private List<String> packageNames;

    @Override
    public long getSize() {
        if (null == appInfo)
            return 0;

        return appInfo.getFileSize();
    }

    public BackupAppInfo getAppInfo() {
        return appInfo;
    }

    public List<String> getPackageNames() {
        return packageNames;
    }
}
