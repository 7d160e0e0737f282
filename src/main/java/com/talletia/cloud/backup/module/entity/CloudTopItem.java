/*
 * Tracks the progress of a top-level transfer entry using CpTopItem's transCount and fileCount,
 * and collects the names of apps that failed. Each counter update (addTrans, addProgress) runs
 * onIndexChanged. That method sets state 1000 once transCount equals fileCount, or state 301 when
 * the counts differ and pendingCount is not positive. setPendingCount therefore needs to run
 * before the updates that should see it.
 */
package com.talletia.cloud.backup.module.entity;

import android.text.TextUtils;

import com.braranor.log.ASlog;
import com.braranor.weshare.cpnew.CpTopItem;

import java.util.ArrayList;

public class CloudTopItem extends CpTopItem {
    private ArrayList<String> failAppNames = new ArrayList<>();
    private int pendingCount;
    private int errorCode;

    public CloudTopItem(int startCount, int total, int itemType) {
        super(startCount, total, itemType);
    }

    /**
     * Only an exact match sets 1000, so a count that jumps past fileCount falls to the pending
     * check. With fileCount 5 and transCount 3, the state becomes 301 if pendingCount is 0 but
     * stays as it was if pendingCount is 2.
     */
    private synchronized void onIndexChanged() {
        ASlog.debugTagged("CloudTopItem", "onIndexChanged-transCount:" + transCount + "--fileCount:" + fileCount);
        if (transCount == fileCount) {
            setState(1000);
        } else {
            if (getPendingCount() <= 0) {
                setState(301);
            }
        }
    }

    public String getFirstFailName() {
        int size = failAppNames.size();
        String appName = null;
        if (size > 0) {
            appName = failAppNames.get(0);
        }
        ASlog.debugTagged("CpTopItem", "getFirstFailName size:" + size + "--name:" + appName);
        return appName;
    }

    @Override
    public void addTrans(long fileLen) {
        ++transCount;
        onIndexChanged();
    }

    /**
     * Null and empty names are dropped while duplicates are kept. getFirstFailName returns the
     * earliest name, or null when none was added.
     */
    public void addFailAppName(String name) {
        ASlog.debugTagged("CpTopItem", "addFailAppName:" + name);
        if (!TextUtils.isEmpty(name)) {
            failAppNames.add(name);
        }
    }

    public void addProgress(int addProgress) {
        transCount += addProgress;
        onIndexChanged();
    }

    public synchronized boolean isFinished() {
        return fileCount == transCount;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setPendingCount(int count) {
        pendingCount = count;
    }

    public int getPendingCount() {
        return pendingCount;
    }
}
