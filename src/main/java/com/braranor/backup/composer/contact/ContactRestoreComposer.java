/*
 * Restores contacts from a vCard file in the backup directory by handing its file URI to
 * PhoneBookImport. A progress report of 8195 cancels a running import before the report is passed
 * on. isRemote loads the expected item count for the phone-book data type.
 */
package com.braranor.backup.composer.contact;

import android.content.Context;
import android.net.Uri;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.vxx.vcard.PhoneBookImport;
import com.braranor.log.ASlog;

import java.io.File;

public class ContactRestoreComposer extends Composer {

	private static String TAG = "ContactRestoreComposer";

	PhoneBookImport importer = null;

	private String fileName = "contact.vcf";

    private int resultOverride=-1;

	public ContactRestoreComposer(Context context, String backupPath) {
		super(context);
		this.dataType = DataType.PHONEBOOK;
		this.logTag = "Contact";
		setOutPath(backupPath);
	}

	/**
	 * Returns false only when the directory cannot be listed. Otherwise it returns true, taking
	 * the name of the first entry whose path contains .vcf or keeping contact.vcf. So a folder
	 * holding only a.txt still leads to importing contact.vcf.
	 */
	private boolean findVcfFile() {
		File vcardDir = new File(outPath);
		File[] files = vcardDir.listFiles();
		if (files == null) {
			return false;
		}

		if (files.length > 0) {
			for (File file : files) {
				String name = file.getPath();
				if (name.contains(".vcf")) {
					fileName = CommonFunctions.getLastPathSegment(name);
					return true;
				}
			}
            return true;
		}

		return true;
	}

	@Override
	public void reportProgress(int progress) {

		if (progress == 8195 && importer != null) {
			importer.cancel();
		}
		
		super.reportProgress(progress);
	}


	@Override
	public int prepareOutputDir() {

		ASlog.debugTagged(TAG,"restore compose begin");

        importer = new PhoneBookImport(this);
		if (!findVcfFile()) {
			return 8197;
		} else {
	        // outPath and the file name are joined with no separator, so outPath must end in one.
	        Uri importUri = Uri.fromFile(new File(outPath + fileName));
	        return importer.importVCard(importUri, false);
		}
    }
	
	@Override
	public int getErrorCount() {
        if (resultOverride>=0) {
            return resultOverride;
        }
        return super.getErrorCount();
	}

	@Override
	public String getSubFolder() {
		return "Contact";
	}

	@Override
	public boolean isRemote() {
		errorCount = CommonFunctions.getBackupItemCount(this.dataType);
		return true;
	}

}
