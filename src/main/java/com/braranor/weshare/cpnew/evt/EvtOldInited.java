/*
 * Fieldless class; an instance carries nothing beyond its own type.
 */
package com.braranor.weshare.cpnew.evt;

public class EvtOldInited {
    public EvtOldInited() {
    }
}
