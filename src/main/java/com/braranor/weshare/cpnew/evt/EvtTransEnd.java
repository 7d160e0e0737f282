/*
 * Event carrying one int count, fixed in the constructor and read-only afterwards.
 */
package com.braranor.weshare.cpnew.evt;

public class EvtTransEnd {
    private int count;

    public EvtTransEnd(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
