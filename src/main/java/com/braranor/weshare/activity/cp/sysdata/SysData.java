/*
 * Base type for data entries that each report a size as a long.
 */
package com.braranor.weshare.activity.cp.sysdata;

public abstract class SysData {
    abstract public long getSize();
}
