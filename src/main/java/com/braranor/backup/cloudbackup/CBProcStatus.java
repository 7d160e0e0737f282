/*
 * Holds an initially empty list of per-data status items; the nested item type declares no
 * members.
 */
package com.braranor.backup.cloudbackup;

import java.util.ArrayList;

public class CBProcStatus {

    private ArrayList<CB_BackupDataStatusItem> backupDataStatusItems = new ArrayList<CB_BackupDataStatusItem>();

    public static class CB_BackupDataStatusItem {
    }
}
