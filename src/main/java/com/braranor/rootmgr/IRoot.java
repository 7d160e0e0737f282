package com.braranor.rootmgr;

public interface IRoot {
        int forceStop(String packageName);
        int installApk(String apkPath);

        int compressDir(String dir, String outputFile);

        int removeDir(String dir);

        String getMessage();

        int decompressArchive(String file);

        int changeOwner(String userGroup, String dirOrFile);

        int copyPath(String src, String dst);

        int setJournalModeDelete(String dbPath);

        int execute(String command);

        boolean isSuccessful(String command, int result);
    }
