package com.braranor.rootmgr;

import android.text.TextUtils;

import java.io.File;

public abstract class RootCmdCreator implements IRoot {
    protected String busyboxPath;

    public RootCmdCreator() {
        busyboxPath = findBusybox();
    }

    private String findBusybox() {
        File busybox = new File("/system/xbin/busybox");
        if (busybox.exists()) {
            return "/system/xbin/busybox";
        }

        busybox = new File("/system/bin/busybox");
        if (busybox.exists()) {
            return "/system/bin/busybox";
        }

        busybox = new File("/vendor/tools/busybox");
        busybox.exists();

        busybox = new File("/system/vendor/xbin/busybox");
        busybox.exists();

        busybox = new File("/system/bin/toybox");
        if (busybox.exists()) {
            return "/system/bin/toybox";
        }

        return null;
    }

    private String buildInstallCommand(String apkPath, String replace) {
        StringBuilder installCommand = new StringBuilder();
        installCommand.append("LD_LIBRARY_PATH=/vendor/lib:/system/lib ").append("pm install ");
        if(replace == null) {
            replace = "";
        }

        installCommand.append(replace).append(" ").append(apkPath.replace(" ", "\\ "));

        return installCommand.toString();
    }

    @Override
    public int forceStop(String pkgName) {
        String cmd = "am force-stop " + pkgName;
        return execute(cmd);
    }

    @Override
    public int installApk(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return -1;
        }
        int result = execute("pm install -r --user 0 -i cuuca.sendfiles.Activity " + apkPath.replace(" ", "\\ "));
        String replace = getMessage();
        if (replace != null && replace.equalsIgnoreCase("success")) {
            return 0;
        }

        if (result != 0 && replace != null && replace.startsWith("pm: applet not found")) {
            result = execute(buildInstallCommand(apkPath, null));
            replace = getMessage();
            if (replace != null && replace.equalsIgnoreCase("success")) {
                return 0;
            }
            if (result != 0) {
                replace = getMessage();
                if (replace != null && replace.startsWith("lib: applet not found")) {
                    result = execute("export LD_LIBRARY_PATH=/system/lib; pm install -r --user 0 -i cuuca.sendfiles.Activity " + apkPath.replace(" ", "\\ "));
                    replace = getMessage();
                    if (replace != null && replace.equalsIgnoreCase("success")) {
                        return 0;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int compressDir(String dir, String outputFile) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(outputFile)) {
            return -1;
        }
        dir = RootWraper.ensureNonEmpty(dir);
        outputFile = RootWraper.ensureNonEmpty(outputFile);

        if (hasBusybox()) {
            String cmd = busyboxPath + " tar -cpf " + outputFile + " " + dir;
            cmd += " --exclude=lib --exclude=cache --exclude=com.talletia.softda/files";
            return execute(cmd);
        } else {
            String cmd = "tar -cpf " + outputFile + " " + dir;
            cmd += " --exclude=lib --exclude=cache";
            return execute(cmd);
        }
    }

    @Override
    public int removeDir(String dir) {
        if(TextUtils.isEmpty(dir))
            return -1;
        dir = RootWraper.ensureNonEmpty(dir);

        if (hasBusybox()) {
            String cmd = busyboxPath + " rm -rf " + dir;
            return execute(cmd);
        } else {
            String cmd = "rm -rf " + dir;
            return execute(cmd);
        }
    }

    @Override
    public int decompressArchive(String file) {
        if(TextUtils.isEmpty(file))
            return -1;

        file = RootWraper.ensureNonEmpty(file);

        if (hasBusybox()) {
            String cmd = busyboxPath + " tar -xf " + file + " -C /";
            return execute(cmd);
        } else {
            String cmd = "tar -xf " + file + " -C /";
            return execute(cmd);
        }
    }

    @Override
    public int changeOwner(String userGroup, String dirOrFile) {
        if(TextUtils.isEmpty(userGroup) || TextUtils.isEmpty(dirOrFile))
            return -1;

        dirOrFile = RootWraper.ensureNonEmpty(dirOrFile);

        if (hasBusybox()) {
            String cmd = busyboxPath + " chown -R -h " + userGroup + ":" + userGroup + " " + dirOrFile;
            return execute(cmd);
        } else {
            String cmd = "chown -R -h " + userGroup + ":" + userGroup + " " + dirOrFile;
            return execute(cmd);
        }
    }

    @Override
    public int copyPath(String src, String dst) {
        if(TextUtils.isEmpty(src) || TextUtils.isEmpty(dst))
            return -1;

        src = RootWraper.ensureNonEmpty(src);
        dst = RootWraper.ensureNonEmpty(dst);

        if (hasBusybox()) {
            String cmd = busyboxPath + " cp -f -R " + src + " " + dst;
            return execute(cmd);
        } else {
            String cmd ="cp -f -R " + src + " " + dst;
            return execute(cmd);
        }
    }

    @Override
    public int setJournalModeDelete(String dbPath) {
        if(TextUtils.isEmpty(dbPath) ){
            return -1;
        }

        String cmd = "sqlite3 " + dbPath + " '" + "PRAGMA journal_mode=DELETE" + "'";
        return execute(cmd);
    }

    private boolean hasBusybox() {
        return !TextUtils.isEmpty(busyboxPath);
    }

}
