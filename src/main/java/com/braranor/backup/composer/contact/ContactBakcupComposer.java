/*
 * Backs up the phone's contacts into one vCard file, contact.vcf, under the output path. Each
 * exported contact gets an X-CONTACT-GROUPS line listing its groups. Group membership is read once
 * when the composer is built, kept in groups, and served to the vCard code through groupLineFor as
 * its GroupEncoder. A PhoneBookExport supplies the contact count in errorCount and a size estimate
 * in startTime. prepareOutputDir writes the file through a root temp-file helper or directly, and
 * removes the output directory unless the result is 8193.
 */
package com.braranor.backup.composer.contact;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.BackupComposer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.vxx.Vxx;
import com.braranor.backup.format.vxx.vcard.GroupsUtil;
import com.braranor.backup.format.vxx.vcard.PhoneBookExport;
import com.braranor.backup.ui.engine.BackupParameter;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.vcard.VCardBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactBakcupComposer extends BackupComposer implements
		VCardBuilder.GroupEncoder {

	private PhoneBookExport exporter = null;

	private List<GroupsUtil.ContactData> groups = null;
	
	public ContactBakcupComposer(Context context,
			BackupParameter backupParamter) {
		super(context);
		this.dataType = DataType.PHONEBOOK;
		this.logTag = "Contact";

		loadGroups(context);

		exporter = new PhoneBookExport(this, null, null);
		// errorCount holds the contact count here. startTime is 512 plus 6144 per contact, so 10
		// contacts give 61952, and zero contacts leave it at 0.
		errorCount = exporter.countContacts();
		startTime = 0;
        if (errorCount > 0)
            startTime = 512 + errorCount * 6144;

	}

	/**
	 * Splits every group into parallel id and name lists at matching positions, then asks
	 * GroupsUtil for the contacts in those groups.
	 */
	private void loadGroups(Context context) {
		// -------------------------------------------
		// Get group information
		// -------------------------------------------
		GroupsUtil groupUtil = new GroupsUtil(context.getContentResolver());
		groupUtil.loadGroups();
		List<GroupsUtil.GroupsData> list = groupUtil.getGroups();
		if (list.size() == 0) {
			return;
		}

		List<String> groupsId = new ArrayList<String>();
		List<String> groupsNames = new ArrayList<String>();
		for (GroupsUtil.GroupsData data : list) {
			groupsId.add(data.getId());
			groupsNames.add(data.getName());
		}

		GroupsUtil groupsUtil = new GroupsUtil(context.getContentResolver());
		groups = groupsUtil.collectAllContacts(groupsId, groupsNames);
	}

	/**
	 * Retrieve all group of a specified contact
	 */
	@Override
	public String groupLineFor(String contactId) {

		// Finds the first entry with this contact id by linear search. It then joins that
		// contact's non-empty group names with semicolons, each quoted-printable encoded, so
		// Family and Work give the header, encoded Family, a semicolon, then encoded Work. It
		// returns null when there are no groups, no match or no usable name.
		if (groups == null)
			return null;

		GroupsUtil.ContactData contact = null;
		for (GroupsUtil.ContactData data : groups) {
			if (data.getContactId().equals(contactId)) {
				contact = data;
				break;
			}
		}

		if (contact == null)
			return null;

		List<String> contactGroups = contact.getGroups();
		if (contactGroups.size() < 1)
			return null;

		StringBuffer buffer = new StringBuffer("X-CONTACT-GROUPS;");
		buffer.append("CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
		// isFirst becomes true after the first name is appended. It adds a separator before each
		// later name and shows whether anything was written.
		boolean isFirst = false;

		for (String gName : contactGroups) {
			if (gName == null || gName.length() < 1)
				continue;

			if (isFirst)
				buffer.append(";");
			buffer.append(Vxx.encodeQuotedPrintable(gName));
			if (!isFirst)
				isFirst = true;
		}

		if (!isFirst)
			return null;

		return buffer.toString();
	}

	/**
	 * Exports the contacts into the file at fullPath and closes it; 9000 when it cannot be opened.
	 */
	private int exportTo(String fullPath) {
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(fullPath);
			return exporter.export(outStream, this);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 9000;
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public int prepareOutputDir() {

        int result = super.prepareOutputDir();
        if (result != 0) {
            return result;
        }
		// 8197 stands for no contacts: the export is skipped, and the check below then deletes the
		// output directory.
		int success = 8197;
		if (errorCount != 0) {
	        if (CommonFunctions.isPathTwoWritable()) {
	        	// The callback counts as successful only when the export returns 8193. The
	        	// helper's overall result maps to 8193 or 1.
	        	boolean ret=RootFileWrapper.writeFileViaTmp(outPath, "contact.vcf", new RootFileWrapper.OnWriteCb() {
					@Override
					public boolean onWrite(String path, String file) {
						return exportTo(path + file) == 8193;
					}
				});
		        if (ret) {
                    success = 8193;
                }
                else {
		            success= 1;
		        }
	        }
	        else {
	            success = exportTo(outPath + "contact.vcf");
	        }
        }
				
		// Any outcome but 8193 removes the output directory, so no partial backup remains.
		if (success != 8193) {
			File outDir = new File(outPath);
			if (outDir.exists()) {
                CommonFunctions.deleteFileSafely(outPath);
			}
		} 
		
		return success;
	}

	@Override
	public boolean isRemote() {
		// The paused flag limits the counting to the first call; later calls return at once.
		if (paused) {
			return true;
		}
		exporter = new PhoneBookExport(this, null, null);
		errorCount = exporter.countContacts();
		startTime = exporter.estimateSize();
		paused = true;
		return true;
	}

	/**
	 * This constructor creates no exporter and sets no count or estimate; isRemote fills them in.
	 */
	public ContactBakcupComposer(Context context, String localPath) {
		super(context);
		setBackupPath(localPath);
		this.dataType = DataType.PHONEBOOK;
		this.logTag = "Contact";
		loadGroups(context);
	}

	@Override
	public String getSubFolder() {
		return "Contact";
	}

	@Override
	public int getErrorCount() {
		return errorCount;
	}

}
