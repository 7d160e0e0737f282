/*
 * Event holding one CpItem, set at construction and read through getItem().
 */
package com.braranor.weshare.cpnew.evt;

import com.braranor.weshare.cpnew.CpItem;

public class EvtCpProgress {
    private CpItem item;

    public EvtCpProgress(CpItem item) {
        this.item = item;
    }

    public CpItem getItem() {
        return item;
    }
}
