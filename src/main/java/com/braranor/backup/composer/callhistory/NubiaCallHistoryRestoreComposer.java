/*
 * Restores call log entries from a zip that holds an XML call-log file. isRemote must run first:
 * it takes the item count from ManifestInfo into errorCount, sets tmpDir under tmpPath, and gives
 * the base class the key list, the call-log URI, the column names and the excluded keys.
 * prepareOutputDir unzips "calllogs.zip" from outPath into tmpDir, parses cloud_calllogs.xml and
 * restores the items. reportProgress deletes tmpDir before passing the status on.
 */
package com.braranor.backup.composer.callhistory;

import android.content.Context;
import android.provider.CallLog.Calls;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.utils.ManifestInfo;
import com.braranor.httpd.common.utils.ZipUtils;
import com.braranor.log.ASlog;

import java.io.File;

public class NubiaCallHistoryRestoreComposer extends Composer {
    private String tmpDir;
    private static String logTag3 = "NubiaCallHistoryRestoreComposer";
    private static String calllogFileName = "cloud_calllogs.xml";

    public NubiaCallHistoryRestoreComposer(Context previous) {
        super(previous);
        this.dataType = DataType.CALLHISTORY;
        this.logTag = getSubFolder();
    }

    @Override
    public String getSubFolder() {
        return "calllogs";
    }

    /**
     * Holds the same eleven entries in the same order as ANDROID_PROJECTION, with "id" in place of
     * Calls._ID, so the two lists line up position by position.
     */
    private static final String[] NUBIA_PROJECTION = {"id", Calls.NUMBER, Calls.DATE, Calls.DURATION,
            Calls.TYPE, Calls.NEW, Calls.GEOCODED_LOCATION, Calls.CACHED_NAME,
            Calls.CACHED_NUMBER_TYPE, Calls.CACHED_NUMBER_LABEL, Calls.PHONE_ACCOUNT_ID};

    private static final String[] ANDROID_PROJECTION = {Calls._ID, Calls.NUMBER, Calls.DATE, Calls.DURATION,
            Calls.TYPE, Calls.NEW, Calls.GEOCODED_LOCATION, Calls.CACHED_NAME,
            Calls.CACHED_NUMBER_TYPE, Calls.CACHED_NUMBER_LABEL, Calls.PHONE_ACCOUNT_ID};

    private static final String[] EXCLUDED_KEYS = { Calls._ID };

    /**
     * Returns true only when path is an existing directory that directly contains a file named
     * cloud_calllogs.xml. A missing path, a listing that returns null, or an empty folder all give
     * false.
     */
    private boolean hasCalllogsFile(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return false;
        } else {
            File[] files = dir.listFiles();
            if (files != null) {
                if (files.length > 0) {
                    for (File file : files) {
                        if (file.getName().equals(calllogFileName)) {
                            return true;
                        }
                    }
                }
            } else {
                return false;
            }

        }
        return false;
    }

    @Override
    public void reportProgress(int status) {
        // tmpDir is set in isRemote, so this override relies on isRemote having run. The unzip
        // folder is removed on every reported status before the base class handles it.
        File tmpFileDir = new File(tmpDir);
        if (tmpFileDir.exists()) {
            boolean bDel = ZipUtils.deleteDirectory(tmpFileDir);
            ASlog.debugTagged(logTag3, "tmpDir=\"" + tmpDir + "\" delete result=" + bDel);
        }

        super.reportProgress(status);
    }

    @Override
    public int prepareOutputDir() {
        ASlog.debugTagged(logTag3, "compose start");

        // 先解压calllogs.zip
        String zipFilePath = outPath + File.separator + getSubFolder() + ".zip";
        // A failed unzip is only logged; the file check below then decides the result.
        if (!ZipUtils.unzipFile(new File(zipFilePath), tmpDir)) {
            ASlog.errorTagged(logTag3, "compose unzip failed");
        }

        // If cloud_calllogs.xml is absent from tmpDir the result is 8197, and if it fails to parse
        // the result is 8194. Otherwise restoreItems supplies the result.
        if (hasCalllogsFile(tmpDir)) {
            // 解析xml
            String calllogsPath = tmpDir + File.separator + calllogFileName;
            if (loadItemsFromXml(calllogsPath)) {
                return restoreItems();
            } else {
                return 8194;
            }
        } else {
            // data not find
            return 8197;
        }
    }

    @Override
    public boolean isRemote() {
        errorCount = ManifestInfo.getItemCount(this.dataType);
        tmpDir = tmpPath + File.separator + getSubFolder();

        setKeys(NUBIA_PROJECTION);
        setUri(Calls.CONTENT_URI);
        setColumnNames(ANDROID_PROJECTION);
        setExcludedKeys(EXCLUDED_KEYS);

        return true;
    }
}
