/*
 * Restores the miboard package folder by asking a BackupProxy to run a restore into outPath with
 * remainPath. prepareOutputDir polls ready once a second, at most three times. It calls runRestore
 * only when ready is set.
 */
package com.braranor.backup.composer.miboard;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.ui.BackupProxy;
import com.braranor.log.ASlog;

public class MiboardRestoreComposer extends Composer {
	BackupProxy backupProxy;
	private boolean ready ;

	protected MiboardRestoreComposer() {
		super(null);
	}

	@Override
	public boolean isRemote() {
		return true;
	}

	@Override
	public void setProxy(BackupProxy proxy) {
	}

	@Override
	public int prepareOutputDir() {
		ASlog.infoTagged("MiboardRestoreComposer","MiboardRestoreComposer compose");
		int i = 0;
		// wait up to three seconds for the backup service to become ready
		while (!ready&&i<3){
			ASlog.infoTagged("MiboardRestoreComposer","MiboardRestoreComposer compose i = "+i);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			i++;
		}
		// Stays 8194 unless ready was set by the end of polling, so the proxy is not called while
		// ready stays false.
		int ret = 8194;
		if(ready) {
			ASlog.infoTagged("MiboardRestoreComposer","MiboardRestoreComposer compose runBackupServiceIPC:"+outPath);
			ret = backupProxy.runRestore(outPath, false, remainPath);
		}
		return ret;
	}

	@Override
	public String getSubFolder() {
		return "com.talletia.mifavor.miboard";
	}
}
