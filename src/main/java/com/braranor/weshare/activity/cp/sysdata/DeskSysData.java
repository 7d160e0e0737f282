/*
 * Desk data entry whose size is always zero.
 */
package com.braranor.weshare.activity.cp.sysdata;

public class DeskSysData extends SysData {
    @Override
    public long getSize() {
        return 0;
    }
}
