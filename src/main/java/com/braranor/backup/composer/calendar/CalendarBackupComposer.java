/*
 * Writes every calendar event from a CalendarInterface into one vCalendar 2.0 text file named
 * calendar.vcs under the output path. isRemote must run first. It creates the CalendarInterface,
 * stores the event count in errorCount and a size estimate in startTime, and sets paused so later
 * calls return at once. prepareOutputDir then builds the whole document in memory, one VEVENT per
 * index from VCalendar.toVEvent. It writes the document through RootFileWrapper's temporary-file
 * route when CommonFunctions.isPathTwoWritable is true, and directly with FileHelper otherwise.
 */
package com.braranor.backup.composer.calendar;

import android.content.Context;
import android.os.Build;

import com.braranor.backup.cloudbackup.utils.FileHelper;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.BackupComposer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.vxx.vcs.CalendarInterface;
import com.braranor.backup.format.vxx.vcs.VCalendar;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.RootFileWrapper;

import java.io.File;
import java.io.IOException;

public class CalendarBackupComposer extends BackupComposer {

    /**
     * Null until isRemote creates it; prepareOutputDir dereferences it, so isRemote has to be
     * called before that.
     */
    CalendarInterface calendarInterface = null;

    public CalendarBackupComposer(Context context, String rootPath) {
        super(context);
        setBackupPath(rootPath);
        this.dataType = DataType.CALENDAR;
        this.logTag = "Calendar";
    }

    /**
     * Returns 8193 when FileHelper reports the write done, 1 when it reports false, and 9000 when
     * it throws; the root-write callback below treats 1 and 9000 the same way.
     */
    private int writeToCalendarFile(String outfile, String buffer, boolean append) {
        ASlog.d("CalendarBackupComposer", "writeStrToCalendarFile start");
        FileHelper fileHelper = new FileHelper(context);
        File file = new File(outfile);
        int writeResult;
        try {
            if (fileHelper.writeStringToFile(file, buffer, append)) {
                writeResult = 8193;
            } else {
                writeResult = 1;
            }
        } catch (Exception e) {
            ASlog.e("CalendarBackupComposer", "writeStrToCalendarFile", e);
            writeResult = 9000;
        }
        ASlog.d("CalendarBackupComposer", "writeStrToCalendarFile end, result=" + writeResult);

        return writeResult;
    }

    @Override
    public int prepareOutputDir() {
        int result = super.prepareOutputDir();
        if (result != 0)
            return result;

        // errorCount holds the event count set by isRemote; with no events nothing is written and
        // 8197 is returned.
        if (this.errorCount < 1)
            return 8197;

        StringBuffer buffer = new StringBuffer("");

        // The loop is bounded by the value loadEventIds returns, not by errorCount.
        int eventsToCompose = calendarInterface.loadEventIds();
        int composeResult = 8193;

        // BEGIN:VCALENDAR
        buffer.append("BEGIN:VCALENDAR" + "\r\n");
        // PRODID to identity this vcalendar
        buffer.append("PRODID:" + Build.MODEL + "\r\n");
        // vCalendar version 2.0
        buffer.append("VERSION:2.0" + "\r\n");

        // progress doubles as the event index passed to VCalendar.toVEvent, so it must start at 0 and
        // rise by one per composed event.
        for (progress = 0; (progress < eventsToCompose); ) {
            // Reported before each event, so the reporter is first called with progress 0, and
            // once more after the loop when the file is about to be written.
            if (progressReporter != null) {
                progressReporter.notifySuccess(this);
            }

            if (isCancelled()) {
                // A cancelled run removes outPath and stops with 8195; the footer is still
                // appended to the buffer but nothing is written.
                CommonFunctions.deleteFileSafely(outPath);
                composeResult = 8195;
                break;
            }

            String vevent = null;
            try {
                vevent = VCalendar.toVEvent(calendarInterface, progress);
            } catch (Exception e) {
                ASlog.e(e.getMessage());
            }
            // An exception from toVEvent is logged and leaves vevent null, so a failure on any one
            // event aborts the whole file with 8194 instead of skipping that event.
            if (vevent == null) {
                composeResult = 8194;
                break;
            }
            buffer.append(vevent);

            progress++;
        }

        // END:VCALENDAR
        buffer.append("END:VCALENDAR" + "\r\n");


        // Only an uninterrupted loop writes the file; by now the buffer already ends with the
        // END:VCALENDAR footer.
        if (composeResult == 8193) {
            if (progressReporter != null) {
                progressReporter.notifySuccess(this);
            }
            if (CommonFunctions.isPathTwoWritable()) {
                if (!RootFileWrapper.writeFileViaTmp(outPath, "calendar.vcs", new RootFileWrapper.OnWriteCb() {
                    @Override
                    public boolean onWrite(String tmpPath, String fileName) {
                        final String outfile = tmpPath + fileName;
                        // Only 8193 counts as a successful callback; a false return from
                        // writeFileViaTmp turns into 8194.
                        return writeToCalendarFile(outfile, buffer.toString(), false) == 8193;
                    }
                })) {
                    composeResult = 8194;
                }
            } else {
                try {
                    FileHelper mFileHelper = new FileHelper(context);
                    File eventFile = mFileHelper.createFile(getOutPath() + "calendar.vcs");
                    if (!mFileHelper.writeStringToFile(eventFile, buffer.toString(), false))
                        composeResult = 8194;
                } catch (IOException e) {
                    ASlog.e("CalendarBackupComposer", "writeFile", e);
                    composeResult = 8194;
                }
            }
        }

        return composeResult;
    }

    @Override
    public boolean isRemote() {
        if (this.paused)
            return true;

        calendarInterface = new CalendarInterface(context);
        this.errorCount = calendarInterface.countEvents();
        startTime = estimateSize();
        super.paused = true;
        return true;
    }

    private long estimateSize() {
        // Example: 10 events give 10 * 2 * 1024 + 512 * 1024 = 20480 + 524288 = 544768; zero or
        // fewer events give 0.
        return this.errorCount > 0 ? (this.errorCount * 2 * 1024 + 512 * 1024L) : 0;
    }

    @Override
    public String getSubFolder() {
        return "Calendar";
    }
}
