/*
 * Calendar restore step that does no work of its own: the constructor sets errorCount from
 * VersionInfo3G's calendar count and resets progress, prepareOutputDir returns 8193 without
 * touching any file, and getSubFolder returns null.
 */
package com.braranor.backup.composer.calendar;

import android.content.Context;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.utils.VersionInfo3G;

public class CalendarU960S3RestoreCpmposer extends Composer {

    public CalendarU960S3RestoreCpmposer(Context context) {
        super(context);
        this.dataType = DataType.CALENDAR;
        this.logTag = "Calendar";
        this.errorCount = VersionInfo3G.getInstance2().getCalendarNum();
        this.progress = 0;
    }

    @Override
    public void setOutPath(String outPath) {
        this.outPath = outPath;
    }

    @Override
    public int prepareOutputDir() {
        return 8193;
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public String getSubFolder() {
        return null;
    }
}
