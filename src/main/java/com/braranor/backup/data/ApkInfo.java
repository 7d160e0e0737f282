package com.braranor.backup.data;

import android.graphics.drawable.Drawable;

/**
 * Holds per-app fields; every default is false, null or zero.
 */
public class ApkInfo {
    private boolean selected = false;
    private String appName = null;
    private String[] permissions = null;
    private String sourceDir = null;
    private float size = 0;
    private Drawable icon = null;
    private int versionCode = 0;
    private String versionName = null;
    private boolean isSystemApp = false;
    private boolean isBackupable = false;
}
