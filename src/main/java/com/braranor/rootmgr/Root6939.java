package com.braranor.rootmgr;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.zte6939.Zte6939Wrapper;

public class Root6939 implements IRoot {
    private final Context context;
    private Zte6939Wrapper zteWrapper;
    private String lastError;

    public Root6939(Context context) {
        this.context = context;
        zteWrapper = new Zte6939Wrapper(context);
    }

    @Override
    public int forceStop(String pkgName) {
        lastError = "no this command";
        return -1;
    }

    @Override
    public int installApk(String apkPath) {
        apkPath = RootWraper.ensureNonEmpty(apkPath);

        String cmd = CommonFunctions.joinFields(apkPath, "ZTE", "install", "0");
        int result = zteWrapper.backup(cmd);
        if (result != 0) {
            lastError = "installApk error";
        }
        return result;
    }

    @Override
    public int compressDir(String dir, String outputFile) {
        outputFile = RootWraper.ensureNonEmpty(outputFile);
        String cmd = CommonFunctions.joinFields(dir, outputFile, "baleTar", "4");
        int result = zteWrapper.backup(cmd);
        if (result != 0) {
            lastError = "compress error:" + dir;
        }
        return result;
    }

    @Override
    public int removeDir(String dir) {
        String cmd = CommonFunctions.joinFields(dir, "ZTE", "rmDir", "6");
        return zteWrapper.backup(cmd);
    }

    @Override
    public String getMessage() {
        return lastError;
    }

    @Override
    public int decompressArchive(String file) {
        file = RootWraper.ensureNonEmpty(file);
        String cmd = CommonFunctions.joinFields(file, "ZTE", "releaseTar", "2");
        int result = zteWrapper.backup(cmd);
        if (result != 0) {
            lastError = "decompress error:" + file;
        }
        return result;
    }

    @Override
    public int changeOwner(String userGroup, String dirOrFile) {
        String cmd = CommonFunctions.joinFields("ZTE", dirOrFile, userGroup, "7");
        int result = zteWrapper.backup(cmd);
        if (result != 0) {
            lastError = "chAppUID error:" + dirOrFile + " uid=" + userGroup;
        }
        return result;
    }

    @Override
    public int copyPath(String src, String dst) {
        String cmd = CommonFunctions.joinFields(src, dst, "copy", "5");
        return zteWrapper.backup(cmd);
    }

    @Override
    public int setJournalModeDelete(String dbPath) {
        return 0;
    }

    @Override
    public int execute(String cmd) {
        lastError = "no this command";
        return -1;
    }

    @Override
    public boolean isSuccessful(String cmd, int result) {
        return result == 0;
    }
}
