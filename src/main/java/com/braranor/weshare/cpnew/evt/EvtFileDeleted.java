/*
 * Event carrying an int count; the no-argument constructor sets the count to 0.
 */
package com.braranor.weshare.cpnew.evt;

public class EvtFileDeleted {

    private int count;

    public EvtFileDeleted(int count) {
        this.count = count;
    }

    public EvtFileDeleted() {
        this.count = 0;
    }
    public int getCount() {
        return count;
    }
}
