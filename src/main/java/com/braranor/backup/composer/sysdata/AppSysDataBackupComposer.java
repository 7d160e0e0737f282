/*
 * Backs up app data for each AppSysData entry in sysDataList through AppsAction and collects the
 * package names those entries report into pathList. isRemote acts as a one-time setup. It sums the
 * entry sizes into startTime, sets paused so that later calls return at once, and puts the entry
 * count in errorCount. prepareOutputDir first defers to the base class and passes on any nonzero
 * result unchanged. Otherwise it walks the list and returns 8195 on cancel, 8194 on the first
 * exception, or else 8193.
 */
package com.braranor.backup.composer.sysdata;

import com.braranor.backup.application.AppsAction;
import com.braranor.backup.composer.BackupComposer;
import com.braranor.log.ASlog;
import com.braranor.weshare.activity.cp.sysdata.AppSysData;
import com.braranor.weshare.activity.cp.sysdata.SysData;

import java.util.ArrayList;
import java.util.List;

public class AppSysDataBackupComposer extends BackupComposer {

    private List<SysData> sysDataList = new ArrayList<>();
    private List<String> pathList = new ArrayList<>();

    /**
     * The sum stops as soon as cancelled is set, so startTime can then hold only a partial total.
     */
    private void calculateTotalSize() {
        int size = 0;
        for (SysData s : sysDataList) {
            if (cancelled) break;
            size += s.getSize();
        }
        startTime = size;
    }

    protected AppSysDataBackupComposer() {
        super(null);
    }

    @Override
    public int prepareOutputDir() {
        int superResult = super.prepareOutputDir();
        if (superResult != 0) {
            return superResult;
        }
        int result = 8193;
        // pathList is rebuilt from scratch on each run, so repeated calls do not pile up duplicate
        // names.
        pathList.clear();
        for (SysData appData : sysDataList) {
            if (cancelled) {
                // The flag is cleared before leaving, so a later run starts uncancelled.
                cancelled = false;
                result = 8195;
                break;
            }
            // Entries of other SysData types are skipped without changing the result.
            if (!(appData instanceof AppSysData)) continue;
            AppSysData data2 = (AppSysData) appData;
            try {
                AppsAction.getInstance().backupAppDataOnly(data2.getAppInfo(), this);
                List<String> paths = data2.getPackageNames();
                if (paths != null) {
                    pathList.addAll(paths);
                }
            } catch (Exception e) {
                ASlog.errorMsg("umeshare backup pro exception");
                result = 8194;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean isRemote() {
        // paused serves as a guard, so the size sum and the count run only on the first call.
        if (paused) return true;
        calculateTotalSize();
        paused = true;
        errorCount = sysDataList.size();
        logTag = "SysData";
        return true;
    }

    @Override
    public String getSubFolder() {
        return "SysData";
    }

}
