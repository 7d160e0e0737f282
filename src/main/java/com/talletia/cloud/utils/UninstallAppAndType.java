/*
 * Pairs each app package name with a fixed CP type code, which callers read through getPkgName and
 * getCpType.
 */
package com.talletia.cloud.utils;

/**
 * 卸载APP存储和cpType的映射关系
 */
public enum UninstallAppAndType {
    ALARM("talletia.com.cn.alarmclock",50),
    CALENDAR("com.android.calendar",40),
    BLOCK("com.talletia.heartyservice",152),
    NOTES("cn.dradaria.notepad.preset",96);
    private final String pkgName;

    public int getCpType() {
        return cpType;
    }

    private final int cpType;

    UninstallAppAndType(String pkgName,int cpType) {
        this.pkgName = pkgName;
        this.cpType = cpType;
    }

    public String getPkgName() {
        return pkgName;
    }
}
