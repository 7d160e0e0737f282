package com.braranor.backup.composer.calendar;

import android.content.Context;

import java.io.File;

/**
 * The same restore for an imported archive, unzipped under tmpImportPath.
 */
public class NubiaCalendarImportRestoreComposer extends NubiaCalendarRestoreComposer {

    public NubiaCalendarImportRestoreComposer(Context context) {
        super(context);
    }

    @Override
    public boolean isRemote() {
        super.isRemote();
        tmpDir = tmpImportPath + File.separator + getSubFolder();
        return true;
    }
}
