package com.braranor.rootmgr;

import android.content.Context;

import com.braranor.log.ASlog;
import com.braranor.zte6939.Zte6939Wrapper;

public class Root2925 extends RootCmdCreator {
    private Zte6939Wrapper zteWrapper;
    private String lastResult;

    public Root2925(Context context) {
        zteWrapper = new Zte6939Wrapper(context);
    }

    @Override
    public int forceStop(String pkgName) {
        lastResult = "";
        return super.forceStop(pkgName);
    }

    @Override
    public int installApk(String apkPath) {
        ASlog.debugTagged("Root2925",  "umeshare install apk:" + apkPath);
        String path = RootWraper.ensureNonEmpty(apkPath);
        lastResult = "";
        return super.installApk(path);
    }

    @Override
    public int execute(String cmd) {
        int result = 0;
        try {
            result = zteWrapper.restore(cmd);
            lastResult = zteWrapper.getResultMessage();
        } catch (Exception e) {
            e.printStackTrace();
            lastResult = e.getMessage();
            result = -1;
        }
        return result;
    }

    @Override
    public String getMessage() {
        return lastResult;
    }

    @Override
    public boolean isSuccessful(String cmd, int result) {
        if(result != 0) {
            if (lastResult != null && lastResult.equalsIgnoreCase("success")) {
                return true;
            }
            else
                return false;
        }
        return true;
    }
}
