package com.braranor.backup.composer.sms;

import android.content.Context;
import android.provider.Telephony;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.utils.ManifestInfo;
import com.braranor.httpd.common.utils.ZipUtils;
import com.braranor.log.ASlog;

import java.io.File;

/**
 * Unzips "sms.zip" from outPath into a temporary folder and restores the messages of
 * cloud_sms.xml (&lt;item&gt; elements with the SMS columns) into the SMS provider.
 */
public class NubiaSmsRestoreComposer extends Composer {
    private static final String TAG = "NubiaSmsRestoreComposer";
    private static final String CLOUD_FILE_NAME = "cloud_sms.xml";
    private static final String[] COLUMNS = {Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE,
            Telephony.Sms.DATE_SENT, Telephony.Sms.TYPE, Telephony.Sms.READ, Telephony.Sms.SEEN,
            Telephony.Sms.STATUS, Telephony.Sms.LOCKED};
    protected String tmpDir;

    public NubiaSmsRestoreComposer(Context context) {
        super(context);
        this.dataType = DataType.SMS;
        this.logTag = getSubFolder();
    }

    @Override
    public void reportProgress(int status) {
        File dir = new File(tmpDir);
        if (dir.exists()) {
            ASlog.debugTagged(TAG, "tmpDir=\"" + tmpDir + "\" delete result=" + ZipUtils.deleteDirectory(dir));
        }
        super.reportProgress(status);
    }

    @Override
    public int prepareOutputDir() {
        ZipUtils.unzipFile(new File(outPath + File.separator + getSubFolder() + ".zip"), tmpDir);
        File xml = new File(tmpDir, CLOUD_FILE_NAME);
        if (!xml.exists()) {
            return 8197;
        }
        return loadItemsFromXml(xml.getPath()) ? restoreItems() : 8194;
    }

    @Override
    public boolean isRemote() {
        errorCount = ManifestInfo.getItemCount(this.dataType);
        tmpDir = tmpPath + File.separator + getSubFolder();
        setKeys(COLUMNS);
        setColumnNames(COLUMNS);
        setUri(Telephony.Sms.CONTENT_URI);
        return true;
    }

    @Override
    public String getSubFolder() {
        return "sms";
    }
}
