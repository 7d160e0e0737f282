package com.braranor.backup.composer.sms;

import android.content.Context;

import java.io.File;

/**
 * The same restore for an imported archive, unzipped under tmpImportPath.
 */
public class NubiaSmsImportRestoreComposer extends NubiaSmsRestoreComposer {

    public NubiaSmsImportRestoreComposer(Context context) {
        super(context);
    }

    @Override
    public boolean isRemote() {
        super.isRemote();
        tmpDir = tmpImportPath + File.separator + getSubFolder();
        return true;
    }
}
