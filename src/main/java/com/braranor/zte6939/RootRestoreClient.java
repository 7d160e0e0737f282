package com.braranor.zte6939;

import android.content.Context;

import com.braranor.rootmgr.util.ShellUtils;

import java.io.File;

/**
 * Finds which kind of root this device offers: 1 the vendor app service, 10 a su shell, 100 none.
 */
public class RootRestoreClient {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    public static int checkRootStatus(Context context) {
        if (Zte6939Client.getInstance().isServiceConnected()) {
            return 1;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                ShellUtils.CommandResult result = ShellUtils.executeSingle("id", true, true);
                if (result.exitCode == 0 && result.successMsg != null && result.successMsg.contains("uid=0")) {
                    return 10;
                }
            }
        }
        return 100;
    }
}
