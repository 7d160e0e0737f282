package com.braranor.zte6939;

import android.content.Context;

import com.braranor.rootmgr.util.ShellUtils;

/**
 * Runs a privileged backup or restore command through the vendor's pm service command.
 */
public class Zte6939Wrapper {
    private String resultMessage;

    public Zte6939Wrapper(Context context) {
    }

    public int backup(String cmd) {
        return run("command " + cmd);
    }

    public int restore(String cmd) {
        return run("system " + cmd);
    }

    private int run(String cmd) {
        ShellUtils.CommandResult result = ShellUtils.executeSingle("pm do6939Service " + cmd, false, true);
        resultMessage = result.successMsg != null && !result.successMsg.isEmpty() ? result.successMsg : result.errorMsg;
        return resultMessage != null && resultMessage.toLowerCase().contains("success") ? 0 : -1;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
