/*
 * Backs up the LAUNCHER data type by handing outPath and remainPath to a BackupProxy instead of
 * writing files itself. The constructor fixes errorCount at 1 and creates the output path.
 * prepareOutputDir polls the ready flag before it calls the proxy. setCancelled stops the proxy's
 * backup service when cancellation is requested.
 */
package com.braranor.backup.composer.miboard;

import android.content.Context;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.ui.BackupProxy;
import com.braranor.log.ASlog;

public class MiboardBackupComposer extends Composer {
	private BackupProxy backupProxy;
	private boolean ready = false;
	private String tag = "MiboardBackupComposer";

	public MiboardBackupComposer(Context context,String path) {
		super(context);
		ASlog.infoTagged("MiboardBackupComposer","MiboardBackupComposer");
		errorCount = 1;
		dataType = DataType.LAUNCHER;
		this.setOutPathAndCreate(path);

	}

	@Override
	public boolean isRemote() {
		return true;
	}

	@Override
	public synchronized void setCancelled(boolean cancelled) {
		super.setCancelled(cancelled);
		if (cancelled) {
			// The field is read into a local once, so the null check and the stop call act on the
			// same reference.
			BackupProxy backupProxy = this.backupProxy;
			if (backupProxy != null) {
				backupProxy.stopBackupService();
			}
		}
	}

	@Override
	public int prepareOutputDir() {
		ASlog.infoTagged(tag,"MiboardComposer compose");
		int i = 0;
		// wait up to three seconds for the backup service to become ready
		while (!ready&&i<3){
			ASlog.infoTagged(tag,"MiboardComposer compose i = "+i);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt is only printed, so polling carries on to the full count.
				e.printStackTrace();
			}
			i++;
		}
		// A proxy must be present and ready must be set. Otherwise, for example after three polls
		// with ready still false, 8194 is returned and the service is never called.
		if (backupProxy != null&&ready) {
			ASlog.infoTagged(tag,"MiboardComposer compose runBackupServiceIPC");
			return backupProxy.runBackup(outPath, remainPath);
		}
		return 8194;
	}

	@Override
	public String getSubFolder() {
		return "com.talletia.mifavor.miboard";
	}

	@Override
	public void setProxy(BackupProxy proxy) {
	}

}
