/*
 * Restores contacts from a zip archive. prepareOutputDir extracts contacts.zip from the output
 * path into a temp folder, then imports cloud_contacts.vcf from the top of that folder through
 * PhoneBookImport. It returns 8197 when that file is missing. isRemote has to be called first,
 * since it sets both the expected count, read from ManifestInfo, and the temp folder, contacts
 * under tmpPath. Each progress report removes the temp folder, and report 8195 first cancels the
 * import.
 */
package com.braranor.backup.composer.contact;

import android.content.Context;
import android.net.Uri;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.vxx.vcard.PhoneBookImport;
import com.braranor.backup.utils.ManifestInfo;
import com.braranor.httpd.common.utils.ZipUtils;
import com.braranor.log.ASlog;

import java.io.File;

public class NubiaContactRestoreComposer extends Composer {
    private static String TAG = "NubiaContactRestoreComposer";
    PhoneBookImport importer = null;
    private String tempDir;
    private static String cloudFileName = "cloud_contacts.vcf";
    private String vcfName;

    public NubiaContactRestoreComposer(Context context) {
        super(context);
        this.dataType = DataType.PHONEBOOK;
        logTag = getSubFolder();
    }

    /**
     * Needs an exact name match among the folder's direct entries. A missing or unlistable folder
     * returns false.
     */
    private boolean findCloudVcf(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists())
            return false;

        File[] files = file.listFiles();
        if (files == null)
            return false;

        if (files.length > 0) {
            for (File f : files) {
                String curName = f.getName();
                if (curName.equals(cloudFileName)) {
                    vcfName = curName;
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void reportProgress(int progress) {
        if (progress == 8195 && importer != null) {
            importer.cancel();
        }

        // Deletion happens on every report, and the outcome is logged with the folder path.
        File tmpDir = new File(tempDir);
        if (tmpDir.exists()) {
            boolean deleted = ZipUtils.deleteDirectory(tmpDir);
            ASlog.debugTagged(TAG, "tmpDir=" + "\"" + tempDir + "\"" + " delete result=" + deleted);
        }
        super.reportProgress(progress);
    }

    @Override
    public int prepareOutputDir() {
        ASlog.debugTagged(TAG, "compose start");

        String zipPath = outPath + File.separator + getSubFolder() + ".zip";
        File zipFile = new File(zipPath);
        // An unzip failure is logged but not returned; the file search below decides the result.
        if (!ZipUtils.unzipFile(zipFile, tempDir)) {
            ASlog.errorTagged(TAG, "compose unzip failed");
        }

        // find cloud_contacts.vcf
        if (!findCloudVcf(tempDir)) {
            return 8197;
        } else {
            importer = new PhoneBookImport(this);
            Uri importUri = Uri.parse("file://" + tempDir + File.separator
                    + vcfName);
            return importer.importVCard(importUri, false);
        }
    }

    @Override
    public boolean isRemote() {
        errorCount = ManifestInfo.getItemCount(this.dataType);
        tempDir = tmpPath + File.separator + getSubFolder();
        return true;
    }

    @Override
    public String getSubFolder() {
        return "contacts";
    }
}
