/*
 * Event pairing one CpItem with an int state; both are set only in the constructor and exposed
 * through getters with no setters.
 */
package com.braranor.weshare.cpnew.evt;

import com.braranor.weshare.cpnew.CpItem;

public class EvtCpItemStChanged {
    private CpItem item;
    private int state;

    public EvtCpItemStChanged(CpItem item, int state) {
        this.item = item;
        this.state = state;
    }

    public CpItem getItem() {
        return item;
    }

    public int getState() {
        return state;
    }
}
