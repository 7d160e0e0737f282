/*
 * Restores app data for every BackupAppInfo in appInfoList through AppsAction. After each attempt
 * it reports the package name in a Bundle under "pkg". A failing or throwing entry does not stop
 * the loop. On cancel the flag is cleared, EvtNotifyRestoreCancel is posted and 8195 is returned
 * at once. getErrorCount and isRemote both report the list size.
 */
package com.braranor.backup.composer.sysdata;

import android.os.Bundle;

import com.braranor.backup.application.AppsAction;
import com.braranor.backup.application.BackupAppInfo;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.ui.data.EvtNotifyRestoreCancel;
import com.braranor.log.ASlog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AppSysDataRestoreComposer extends Composer {
    private List<BackupAppInfo> appInfoList = new ArrayList<>();

    protected AppSysDataRestoreComposer() {
        super(null);
    }

    @Override
    public int prepareOutputDir() {
        // reportFinished is called before any entry is processed.
        reportFinished();
        int result = 8193;
        for (BackupAppInfo info : appInfoList) {
            if (cancelled) {
                cancelled = false;
                EventBus.getDefault().post(new EvtNotifyRestoreCancel());
                return 8195;
            }
            try {
                int ret = AppsAction.getInstance().restoreAppDataOnly(info, this);
                // Only codes other than 8193 are kept, and a later one overwrites an earlier one,
                // so the result reflects the last failing entry.
                if (ret != 8193) {
                    result = ret;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ASlog.errorMsg("umeshare restore pro exception");
                // The loop goes on to the next entry, and that entry's package is still reported
                // below.
                result = 8194;
            }

            Bundle b = new Bundle();
            b.putString("pkg", info.getPackageName());
            reportBundle(b);
        }
        return result;
    }

    @Override
    public String getSubFolder() {
        return "SysData";
    }

    @Override
    public int getErrorCount() {
        return appInfoList.size();
    }

    @Override
    public boolean isRemote() {
        errorCount = appInfoList.size();
        return true;
    }
}
