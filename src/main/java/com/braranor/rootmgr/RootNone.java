package com.braranor.rootmgr;

public class RootNone implements IRoot {

    public RootNone() {

    }

    @Override
    public int forceStop(String pkgName) {
        return 0;
    }

    @Override
    public int installApk(String apkPath) {
        return 0;
    }

    @Override
    public int compressDir(String dir, String outputFile) {
        return 0;
    }

    @Override
    public int removeDir(String dir) {
        return 0;
    }

    @Override
    public String getMessage() {
        return null;
    }

    @Override
    public int decompressArchive(String file) {
        return 0;
    }

    @Override
    public int changeOwner(String userGroup, String dirOrFile) {
        return 0;
    }

    @Override
    public int copyPath(String src, String dst) {
        return -1;
    }

    @Override
    public int setJournalModeDelete(String dbPath) {
        return 0;
    }

    @Override
    public int execute(String cmd) {
        return 0;
    }

    @Override
    public boolean isSuccessful(String cmd, int result) {
        return result == 0;
    }
}
