package com.braranor.backup.composer;

import android.content.Context;

import com.braranor.rootmgr.file.IRootFile;
import com.braranor.rootmgr.file.RootFileWrapper;

import java.io.File;

public class BackupComposer extends Composer {

    public BackupComposer(final Context context) {
        super(context);
    }

    @Override
    public String getSubFolder() {
        return null;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    /**
     * Returns 0 if the directory already exists or could be created. First a plain mkdirs is
     * tried, then the root wrapper. 9002 means both failed.
     */
    @Override
    public int prepareOutputDir() {
        final File outPathFile = new File(outPath);
        if ((!outPathFile.exists()) && (!outPathFile.mkdirs())) {
            final IRootFile wrapper = RootFileWrapper.createRootFile(context, outPathFile);
            final boolean result = wrapper.mkdirs();
            if (!result) {
                return 9002;
            }
        }
        return 0;
    }

}
