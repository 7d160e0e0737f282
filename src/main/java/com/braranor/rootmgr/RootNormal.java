package com.braranor.rootmgr;

import android.text.TextUtils;

import com.braranor.rootmgr.util.ShellUtils;

public class RootNormal extends RootCmdCreator {
    private String lastError;

    public RootNormal() {
    }

    @Override
    public int installApk(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return 0;
        }
        final String cmd = "pm install -r --user 0 -i cuuca.sendfiles.Activity " + apkPath.replace(" ", "\\ ");
        ShellUtils.CommandResult commandResult = ShellUtils.executeSingle(cmd, true, true);
        lastError = commandResult.errorMsg;
        if (commandResult.successMsg != null && (commandResult.successMsg.contains("Success") || commandResult.successMsg.contains("success"))) {
            return 0;
        }
        return -1;
    }

    @Override
    public int execute(String cmd) {
        ShellUtils.CommandResult commandResult = ShellUtils.executeSingle(cmd, true, true);
        lastError = commandResult.errorMsg;
        return commandResult.exitCode;
    }

    @Override
    public String getMessage() {
        return lastError;
    }

    @Override
    public boolean isSuccessful(String cmd, int result) {
        return result == 0;
    }

}
