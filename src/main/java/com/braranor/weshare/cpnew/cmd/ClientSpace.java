/*
 * Captures the SD card's available size, the data partition's available size and whether external
 * storage is mounted, all read once at the moment snapshot is called.
 */
package com.braranor.weshare.cpnew.cmd;

import android.os.Environment;

import com.braranor.share.sdk.platform.ASlocalInfo;

public class ClientSpace {

    public long freeSpace;
    public long totalSpace;
    public boolean storageReady;

    public static ClientSpace snapshot() {
        ClientSpace info = new ClientSpace();
        info.freeSpace = ASlocalInfo.getSdAvailableSize();
        info.totalSpace = ASlocalInfo.getDataAvailableSize();
        info.storageReady = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        return info;
    }
}
