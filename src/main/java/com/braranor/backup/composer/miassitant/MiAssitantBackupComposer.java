/*
 * Registers a composer for DataType.MIASSISTANT that does no local work and names a fixed package
 * subfolder: prepareOutputDir returns 0 at once, and isRemote sets errorCount to 1 and reports
 * false.
 */
package com.braranor.backup.composer.miassitant;

import android.content.Context;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;

public class MiAssitantBackupComposer extends Composer {

	public MiAssitantBackupComposer(Context context,String backupPath) {
		super(context);
		dataType =  DataType.MIASSISTANT;
		setBackupPath(backupPath);
	}

	@Override
	public boolean isRemote() {
        this.errorCount=1;
		return false;
	}

	@Override
	public int prepareOutputDir() {
		return 0;
	}
    @Override
    public String getSubFolder() {
        return "com.talletia.heartyservice";
    }

}
