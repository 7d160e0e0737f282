/*
 * Restore composer for the password-book data type, with the same behavior as the backup side:
 * preparation returns 0, and isRemote sets errorCount to 1 and returns false.
 */
package com.braranor.backup.composer.passwordbook;

import android.content.Context;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;

public class PasswordBookRestoreComposer extends Composer {

    public PasswordBookRestoreComposer(Context c) {
        super(c);
        this.dataType = DataType.PASSWORD_BOOK;
    }

    /**
     * The inpath argument is not used, so no backup path is set.
     */
    public PasswordBookRestoreComposer(Context c, String inpath) {
        super(c);
        this.dataType = DataType.PASSWORD_BOOK;
    }

    @Override
    public int prepareOutputDir() {
        return 0;
    }

    @Override
    public boolean isRemote() {
        errorCount = 1;
        return false;
    }

    @Override
    public String getSubFolder() {
        return "PasswordBook";
    }
}
