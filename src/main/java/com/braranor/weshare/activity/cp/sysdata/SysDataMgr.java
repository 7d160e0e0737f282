/*
 * Empty class with no fields or methods.
 */
package com.braranor.weshare.activity.cp.sysdata;

public class SysDataMgr {
}
