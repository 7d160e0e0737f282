package com.braranor.rootmgr;

import android.text.TextUtils;

import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.rootmgr.util.ShellUtils;
import com.braranor.util.ApplicationHelper;

import java.io.File;

public class RootInstalld implements IRoot {

    private String lastMessage;
    private static final Object LOCK = new Object();

    private int runPmCommand(String cmd) {
        synchronized (LOCK) {
            String pm_cmd = "pm do6939Service command " + cmd;
            ASlog.debugTagged("RootInstalld", "tanmin pm_cmd=" + pm_cmd);
            ShellUtils.CommandResult commandResult = ShellUtils.executeSingle(pm_cmd, false, true);
            if (commandResult.successMsg != null && (commandResult.successMsg.contains("Success") || commandResult.successMsg.contains("success"))) {
                ASlog.debugTagged("RootInstalld", "Do pm_cmd=" + pm_cmd + " success msg: " + commandResult.successMsg);
                lastMessage = commandResult.successMsg;
                return 0;
            }
            ASlog.debugTagged("RootInstalld", "Do pm_cmd=" + pm_cmd + " fail msg: " + commandResult.errorMsg);
            lastMessage = commandResult.errorMsg;
            return -1;
        }
    }

    private int runSystemCommand(String cmd) {
        String pm_cmd = "pm do6939Service system " + cmd;
        ASlog.debugTagged("RootInstalld", "tanmin pm_cmd=" + pm_cmd);
        ShellUtils.CommandResult commandResult = ShellUtils.executeSingle(pm_cmd, false, true);
        if (commandResult.successMsg != null && (commandResult.successMsg.contains("Success") || commandResult.successMsg.contains("success"))) {
            ASlog.debugTagged("RootInstalld", "Do pm_cmd=" + pm_cmd + " success msg: " + commandResult.successMsg);
            lastMessage = commandResult.successMsg;
            return 0;
        }
        ASlog.debugTagged("RootInstalld", "Do pm_cmd=" + pm_cmd + " fail msg: " + commandResult.errorMsg);
        lastMessage = commandResult.errorMsg;
        return -1;
    }

    // wraps the path in the quote kind it does not contain; null if it contains both
    private String quotePath(String path) {
        if (path.contains("\"") && path.contains("'")) {
            ASlog.warnTagged("RootInstalld", "JKP fail to process path" + path);
            return null;
        } else if (path.contains("\"")) {
            return "'" + path + "'";
        } else {
            return "\"" + path + "\"";
        }
    }

    @Override
    public int forceStop(String pkgName) {
        String cmd = "am force-stop " + pkgName;
        return runSystemCommand(cmd);
    }

    @Override
    public int installApk(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return -1;
        }

        File fromFile = new File(apkPath);

        String tempapkfile = "/data/local/tmp/" + apkPath.substring(apkPath.lastIndexOf("/") + 1);
        File tmpFile = new File(tempapkfile);
        RootFileWrapper.createRootFile(ApplicationHelper.getContext(), fromFile).moveTo(tmpFile);
        try {
            ShellUtils.CommandResult commandResult = ShellUtils.executeSingle(" pm setpmvalue ", false, false);
            ASlog.infoTagged("jason", "commandResult" + 1 + "  result =  " + commandResult.exitCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int result = runSystemCommand("pm do6939Service install -r  " + tempapkfile.replace(" ", "\\ "));

        RootFileWrapper.createRootFile(ApplicationHelper.getContext(), tmpFile).moveTo(fromFile);

        return result;
    }

    @Override
    public int compressDir(String dir, String outputFile) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(outputFile)) {
            return -1;
        }
        dir = RootWraper.ensureNonEmpty(dir);
        outputFile = RootWraper.ensureNonEmpty(outputFile);

        String cmd = "tar -cpf " + outputFile + " " + dir;
        cmd += " --exclude=lib --exclude=cache";
        return runPmCommand(cmd);
    }

    @Override
    public int removeDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return -1;
        }
        dir = RootWraper.ensureNonEmpty(dir);
        String cmd = "rm -rf " + dir;
        return runPmCommand(cmd);
    }

    @Override
    public int decompressArchive(String file) {
        if (TextUtils.isEmpty(file)) {
            return -1;
        }
        file = RootWraper.ensureNonEmpty(file);
        final String cmd = "tar -xf " + file + " -C /";
        return runPmCommand(cmd);
    }

    @Override
    public int changeOwner(String userGroup, String dirOrFile) {
        if (TextUtils.isEmpty(userGroup) || TextUtils.isEmpty(dirOrFile)) {
            return -1;
        }

        dirOrFile = RootWraper.ensureNonEmpty(dirOrFile);
        String cmd = "chown -R -h " + userGroup + ":" + userGroup + " " + dirOrFile;
        return runPmCommand(cmd);
    }

    @Override
    public int copyPath(String src, String dst) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) {
            return -1;
        }

        src = RootWraper.ensureNonEmpty(src);
        dst = RootWraper.ensureNonEmpty(dst);

        src = quotePath(src);
        dst = quotePath(dst);

        if (src == null || dst == null)
            return -1;

        String cmd = "cp -f -R " + src + " " + dst;
        return runPmCommand(cmd);
    }

    @Override
    public int setJournalModeDelete(String dbPath) {
        if (TextUtils.isEmpty(dbPath)) {
            return -1;
        }

        String cmd = "sqlite3 " + dbPath + " '" + "PRAGMA journal_mode=DELETE" + "'";
        return runSystemCommand(cmd);
    }

    @Override
    public String getMessage() {
        return lastMessage;
    }

    @Override
    public int execute(String cmd) {
        return runPmCommand(cmd);
    }

    @Override
    public boolean isSuccessful(String cmd, int result) {
        if (result != 0) {
            if (lastMessage == null || !lastMessage.equalsIgnoreCase("success"))
                return false;
        }
        return true;
    }
}
