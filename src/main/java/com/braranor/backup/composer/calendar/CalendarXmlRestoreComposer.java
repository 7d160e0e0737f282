/*
 * Restores calendar events from Calendar.xml in the output path by passing the opened stream and
 * this composer to XmlCalendar.parse, whose return value becomes the result. progress starts at 0
 * with errorCount taken from VersionInfo3G's calendar count, and onItemRestored advances progress
 * by one per call.
 */
package com.braranor.backup.composer.calendar;

import android.content.Context;

import com.braranor.backup.common.TDCompatibleTools;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.td.XmlCalendar;
import com.braranor.backup.utils.VersionInfo3G;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * BackupItem Calendar
 */
public class CalendarXmlRestoreComposer extends Composer {

    public CalendarXmlRestoreComposer(Context context) {
        super(context);
        this.dataType = DataType.CALENDAR;
        this.logTag = "Calendar";
        this.errorCount = VersionInfo3G.getInstance2().getCalendarNum();
        this.progress = 0;
    }

    /**
     * progressReporter is used without a null check here and in prepareOutputDir, so it must be
     * set before a restore starts.
     */
    public void onItemRestored() {
        progress++;
        progressReporter.notifySuccess(this);
    }

    @Override
    public int prepareOutputDir() {
        int restoreResult;
        File file = new File(getOutPath() + "Calendar.xml");

        if (!file.exists())
            return 8197;

        progressReporter.notifySuccess(this);

        try {
            InputStream in = new FileInputStream(file);
            // Any exception from opening or parsing returns 8194 in place of the parser's result.
            restoreResult = new XmlCalendar().parse(in, this);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return 8194;
        }

        return restoreResult;
    }

    @Override
    public String getSubFolder() {
        // The folder name comes from TDCompatibleTools for the CALENDAR data type instead of a
        // fixed string.
        return TDCompatibleTools.getFolderName(dataType);
    }

    @Override
    public boolean isRemote() {
        return true;
    }
}
