/*
 * Subclass of DataItemInfo whose protected constructor hands a null data type to the parent.
 */
package com.braranor.backup.ui.data;

public class BackupDataItemInfo extends DataItemInfo {
    protected BackupDataItemInfo() {
        super(null);
    }

}
