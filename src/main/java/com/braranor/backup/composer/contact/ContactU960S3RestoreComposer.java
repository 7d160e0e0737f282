/*
 * Contact restore composer that imports nothing itself: prepareOutputDir reports 8193 at once,
 * getSubFolder gives null, and the constructor loads the expected item count.
 */
package com.braranor.backup.composer.contact;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.vxx.vcard.PhoneBookImport;

import java.io.File;

public class ContactU960S3RestoreComposer extends Composer {

	private String parentDir = null;

	private PhoneBookImport importer = null;

	public ContactU960S3RestoreComposer(Context context) {
		super(context);

		this.dataType = DataType.PHONEBOOK;
		this.errorCount = CommonFunctions.getBackupItemCount(this.dataType);

	}

	@Override
	public void reportProgress(int progress) {

		if (progress == 8195 && importer != null) {
			importer.cancel();
		}
		
		super.reportProgress(progress);
	}

	@Override
	public void setOutPath(String backupPath) {
		// Stores the path and, when it exists, keeps its parent directory with a trailing slash in
		// parentDir. Otherwise parentDir keeps its previous value.
		this.outPath = backupPath;
		File configFile = new File(outPath);
		if (configFile.exists()) {
			parentDir = configFile.getParent() + "/";
		}
	}

	@Override
	public int prepareOutputDir() {
		return 8193;
	}

	@Override
	public String getSubFolder() {
		return null;
	}

	@Override
	public boolean isRemote() {
		return true;
	}

}
