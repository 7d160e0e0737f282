/*
 * Backup composer for the password-book data type. It stores the given backup path, its
 * preparation step returns 0 without copying anything, and isRemote sets errorCount to 1 and
 * returns false.
 */
package com.braranor.backup.composer.passwordbook;

import android.content.Context;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;

public class PasswordBookBackupComposer extends Composer {
    public PasswordBookBackupComposer(Context c, String inpath) {
        super(c);
        this.dataType = DataType.PASSWORD_BOOK;
        setBackupPath(inpath);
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
