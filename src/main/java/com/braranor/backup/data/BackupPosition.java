package com.braranor.backup.data;

/**
 * 备份锚点
 */
public class BackupPosition {
}
