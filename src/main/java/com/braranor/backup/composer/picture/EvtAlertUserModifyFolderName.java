/*
 * Event carrying a source path, posted when an image copy fails during backup.
 */
package com.braranor.backup.composer.picture;

public class EvtAlertUserModifyFolderName {
    private String folderName;

    public EvtAlertUserModifyFolderName(String folderName) {
        this.folderName = folderName;
    }
}
