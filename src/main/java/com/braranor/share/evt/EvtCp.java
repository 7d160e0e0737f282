/*
 * Event wrapping one integer code that is fixed at construction.
 */
package com.braranor.share.evt;

public class EvtCp {
    private int code;

    public EvtCp(int code) {
        this.code = code;
    }
}
