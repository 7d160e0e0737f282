/*
 * Common base of the sending and receiving engines. It holds the item list, the top summary item
 * and the cache directory taken from the platform's share folder. It gives subclasses helpers to
 * build paths under that folder, create directories and look up items by UUID. Each subclass names
 * its own work directory, which clearTmpFiles deletes, and stop must be called off the Android
 * main thread.
 */
package com.braranor.weshare.cpnew;

import android.content.Context;
import android.os.Looper;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.weshare.cpnew.evt.EvtTransEnd;

import java.io.File;
import java.util.List;

public abstract class CpEngineBase
{
    private List<CpItem> items;
    protected Context context;
    private EvtTransEnd transEndEvent;
    protected String cacheDir;
    protected boolean running;
    protected CpTopItem topItem;
    /**
     * Message code that the subclasses' speed-refresh handlers post and remove.
     */
    protected int refreshWhat = 1111;

    public CpEngineBase(Context context) {
        this.context = context;
        cacheDir = ASlocalInfo.getWeShareDir();
    }

    /**
     * Compares the current thread with the main looper's thread and throws IllegalStateException
     * when they are the same.
     */
    public static void assertNotMainThread() {
        boolean isMain = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (isMain) {
            throw new IllegalStateException("On main thread error!");
        }
    }


    /**
     * Returns true when the path already exists, even as a plain file, and returns false only when
     * creating the folders fails.
     */
    protected boolean ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            boolean mkdirs = dir.mkdirs();
            if (!mkdirs) {
                ASlog.errorTagged("CpEngineBase", "Create Folder false");
                return false;
            }
        }
        return true;
    }

    public CpItem findItem(String uuid) {
        if (items == null) {
            return null;
        }
        // Scans the list in order for a matching UUID, returning null when no list is set or
        // nothing matches.
        for (CpItem CpItem : items) {
            if (CpItem.getUuid().equals(uuid)) {
                return CpItem;
            }
        }
        return null;
    }

    protected String buildPath(String sub) {
        String folder = cacheDir;
        if (sub == null) {
            return folder;
        }
        // A separator is added only when missing, so a cache dir "/d/weshare" with sub "recvNew"
        // gives "/d/weshare/recvNew" whether or not the dir ends in a separator.
        if (!folder.endsWith(File.separator)) {
            folder += File.separator;
        }
        return folder + sub;
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        assertNotMainThread();
        running = true;
    }

    public abstract String getWorkDir();

    public void clearTmpFiles() {
        // Deletes the work directory that the subclass names.
        CommonFunctions.deleteFileSafely(getWorkDir());
        ASlog.debugTagged("CpEngineBase", "kto clearAllTmpFile end");
    }

    public List<CpItem> getItems() {
        return items;
    }

    public void setItems(List<CpItem> items) {
        this.items = items;
    }

    public void setTopItem(CpTopItem topItem) {
        this.topItem = topItem;
    }

    public void setTransEndEvent(EvtTransEnd transEndEvent) {
        this.transEndEvent = transEndEvent;
    }


}
