/*
 * Restores calendar events from a vCalendar text file: calendar.vcs as CalendarBackupComposer
 * writes it, or else event_bak.vcal. restoreFromFile opens the file in the encoding
 * CommonFunctions.detectEncoding reports and hands the reader to one of two line parsers. From
 * Android 12 (API S) on, events become ContentProviderOperations applied in batches; before that,
 * each event is inserted directly through VCalendar. Both parsers remember the last VERSION line
 * seen. They gather the lines between BEGIN:VEVENT and END:VEVENT and pass them to the 2.0 or 1.0
 * handler.
 */
package com.braranor.backup.composer.calendar;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Build;
import android.os.RemoteException;
import android.provider.CalendarContract;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.vxx.vcs.VCalendar;
import com.braranor.backup.utils.VersionInfo3G;
import com.braranor.log.ASlog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CalendarRestoreComposer extends Composer {

    public CalendarRestoreComposer(Context context, String rootPath) {
        super(context);
        setOutPath(rootPath);
        this.dataType = DataType.CALENDAR;
        this.logTag = "Calendar";
    }

    /**
     * Skips an empty list; otherwise applies the operations and rethrows any failure, so
     * restoreEventsNewApi stops with 8194. The finally clears the list even when applyBatch
     * throws.
     */
    private void applyBatch2(ArrayList<ContentProviderOperation> operations) throws RemoteException, OperationApplicationException {
        ASlog.d("CalendarRestore", "applyBathCalenderByVcs..........size:" + operations.size());
        if (operations.isEmpty()) {
            return;
        }
        try {
            context.getContentResolver().applyBatch(CalendarContract.AUTHORITY, operations);
        } catch (Exception e) {
            ASlog.e("calendar applyBatch error", e);
            throw e;
        } finally {
            operations.clear();
        }
    }

    protected int restoreEventsNewApi(BufferedReader reader) {
        ASlog.d("CalendarRestore", "applyBathCalenderByVcs..........");
        if (progressReporter != null) {
            progressReporter.notifySuccess(this);
        }
        // -1 means no VERSION line has been seen yet, so any event before one is ignored.
        int version = -1;
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            String line = reader.readLine();

            while (!isCancelled() && (line != null)) {
                // Lines are compared whole, so a VERSION or marker line with extra spaces is not
                // recognised.
                if (line.equals("VERSION:2.0")) {
                    version = 2;
                } else if (line.equals("VERSION:1.0")) {
                    version = 1;
                } else if (version > 0 && line.equals("BEGIN:VEVENT")) {
                    List<String> eventLines = new LinkedList<>();
                    line = reader.readLine();

                    // Collects the event body without its BEGIN and END markers; if the file ends
                    // before END:VEVENT, the lines read so far are still passed on.
                    while (!isCancelled() && line != null && !line.equals("END:VEVENT")) {
                        eventLines.add(line);
                        line = reader.readLine();
                    }

                    try {
                        // The handlers only append operations here; nothing reaches the provider
                        // until applyBatch2 runs.
                        int eventRestoreReturn = (version == 2) ? VCalendar.addEventOperationsV20(eventLines, context, operations) : VCalendar.addEventOperationsV10(eventLines, context, operations);
                        // progress counts only events whose handler returned 8193; any other
                        // return value or an exception skips that event without stopping the file.
                        if (eventRestoreReturn == 8193) {
                            progress++;
                            if (progressReporter != null) {
                                progressReporter.notifySuccess(this);
                            }
                        }
                    } catch (Exception e) {
                        ASlog.e("read vcs error", e);
                    }

                    int size = operations.size();
                    // Flushing at 1000 pending operations bounds the list, and since the check
                    // follows a whole event, one event's operations are never split across two
                    // batches.
                    if (size >= 1000) {
                        applyBatch2(operations);
                    }
                }

                // Moves past the current line, which after an event is its END:VEVENT line.
                line = reader.readLine();
            }// endWhile

            // Applies whatever is still pending, including when the loop ended because of a
            // cancel.
            applyBatch2(operations);
        } catch (Exception e) {
            ASlog.e("applyBathCalenderByVcs error:", e);
            return 8194;
        }
        // Returns 8193 unless reading or applying a batch failed, which returns 8194.
        return 8193;
    }

    protected int restoreEventsLegacy(BufferedReader reader) {
        if (progressReporter != null) {
            progressReporter.notifySuccess(this);
        }
        int version = -1;
        try {
            String line = reader.readLine();

            while (!isCancelled() && (line != null)) {
                if (line.equals("VERSION:2.0")) {
                    version = 2;
                } else if (line.equals("VERSION:1.0")) {
                    version = 1;
                } else if (version > 0 && line.equals("BEGIN:VEVENT")) {
                    List<String> eventLines = new LinkedList<>();
                    line = reader.readLine();

                    while (!isCancelled() && line != null && !line.equals("END:VEVENT")) {
                        eventLines.add(line);
                        line = reader.readLine();
                    }

                    try {
                        // Each event is inserted at once, so a failure later in the file leaves
                        // earlier events in place.
                        int eventRestoreReturn = (version == 2) ? VCalendar.insertEventV20(eventLines, context) : VCalendar.insertEventV10(eventLines, context);
                        if (eventRestoreReturn == 8193) {
                            progress++;
                            if (progressReporter != null) {
                                progressReporter.notifySuccess(this);
                            }
                        }
                    } catch (Exception e) {
                        ASlog.e("lwp--" + e.getMessage());
                    }
                }

                line = reader.readLine();
            }// end while

        } catch (Exception e) {
            ASlog.e(e.getMessage());
            return 8194;
        }
        return 8193;
    }

    protected int restoreFromFile(File file) {
        BufferedReader reader = null;

        int restoreReturn;

        try {
            // An unsupported encoding name or a file that cannot be opened surfaces as an
            // IOException and returns 8194.
            String encoding = CommonFunctions.detectEncoding(file.getAbsolutePath());
            FileInputStream stream = new FileInputStream(file);
            InputStreamReader inputReader = new InputStreamReader(stream, encoding);

            reader = new BufferedReader(inputReader);
        } catch (IOException e1) {
            ASlog.e(e1.getMessage());
            return 8194;
        }

        // The batch parser is used from Android 12 (API S) upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            restoreReturn = restoreEventsNewApi(reader);
        } else {
            restoreReturn = restoreEventsLegacy(reader);
        }
        try {
            // The reader is closed after either parser returns; a close failure does not change
            // the result.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return restoreReturn;
    }

    @Override
    public int prepareOutputDir() {

        // calendar.vcs is tried first and event_bak.vcal only when it is absent; with neither
        // present the result is 8197.
        File file = new File(getOutPath() + "calendar.vcs");
        if (!file.exists()) {
            file = new File(getOutPath() + "event_bak.vcal");
            if (!file.exists()) {
                return 8197;
            }
        }

        return restoreFromFile(file);
    }

    @Override
    public boolean isRemote() {
        // Only sets the counters here; the file is opened later in prepareOutputDir.
        this.errorCount = VersionInfo3G.getInstance2().getCalendarNum();
        this.progress = 0;
        return true;
    }

    @Override
    public String getSubFolder() {
        return "Calendar";
    }
}
