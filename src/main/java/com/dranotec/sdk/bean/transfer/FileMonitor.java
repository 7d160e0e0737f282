/*
 * Pairs one payload object with an optional status listener, so code holding the monitor can reach
 * both the item and whoever observes it.
 */
package com.dranotec.sdk.bean.transfer;

public class FileMonitor<T> {

    private T mFile;
    private FileStatusListener mStatusListner;


    public FileMonitor(T info) {
        this.mFile = info;
    }

    public T getInfo() {
        return mFile;
    }

    public FileStatusListener getStatusListner() {
        return mStatusListner;
    }

    public void setStatusListner(FileStatusListener listner) {
        mStatusListner = listner;
    }
}
