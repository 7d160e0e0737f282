package com.braranor.backup.composer.calendar;

import android.content.Context;

import com.braranor.backup.composer.DataType;
import com.braranor.backup.utils.ManifestInfo;
import com.braranor.httpd.common.utils.ZipUtils;
import com.braranor.log.ASlog;

import java.io.File;

/**
 * Unzips "calendar.zip" from outPath into a temporary folder and restores the events of
 * cloud_calendar.vcs.
 */
public class NubiaCalendarRestoreComposer extends CalendarRestoreComposer {
    private static final String TAG = "NubiaCalendarRestoreComposer";
    private static final String CLOUD_FILE_NAME = "cloud_calendar.vcs";
    protected String tmpDir;

    public NubiaCalendarRestoreComposer(Context context) {
        super(context, null);
        this.dataType = DataType.CALENDAR;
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
        File vcs = new File(tmpDir, CLOUD_FILE_NAME);
        if (!vcs.exists()) {
            return 8197;
        }
        return restoreFromFile(vcs);
    }

    @Override
    public boolean isRemote() {
        errorCount = ManifestInfo.getItemCount(this.dataType);
        progress = 0;
        tmpDir = tmpPath + File.separator + getSubFolder();
        return true;
    }

    @Override
    public String getSubFolder() {
        return "calendar";
    }
}
