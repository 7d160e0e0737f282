/*
 * Picture items need no work on backup. Restore gathers every received sub-file path and passes
 * them to MediaScaner2 in a single scanFiles call.
 */
package com.braranor.weshare.cpnew.itemwrap;

import com.braranor.backup.ui.BackupProxy;
import com.braranor.share.sdk.MediaScaner2;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.SubFile;

import java.util.ArrayList;
import java.util.List;

public class CpItemPicWrap extends CpItemWrap {

    public CpItemPicWrap(CpItem item) {
        super(item);
    }

    @Override
    public boolean backup(ProgCb pcb, BackupProxy backupProxy) {
        return true;
    }

    @Override
    public boolean restore(ProgCb pcb, BackupProxy backupProxy) {
        // scan all files
        List<SubFile> subFiles = item.getSubFiles();
        // A null or empty sub-file list skips the scanner, and restore returns true in both cases.
        if (subFiles != null && subFiles.size() > 0) {
            List<String> files = new ArrayList<>();
            for (SubFile sf : subFiles) {
                files.add(sf.getPath());
            }
            MediaScaner2.getInstance().scanFiles(files);
        }
        return true;
    }
}
