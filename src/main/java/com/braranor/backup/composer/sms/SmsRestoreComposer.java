/*
 * Restores SMS from a vmsg backup folder into the system message store. prepareOutputDir picks the
 * backup file: a combined sms.vmsg if present, otherwise an inbox file with an optional sent file.
 * importSms then uses a per-message insert path below Android R and an SmsInterface2 path from R
 * on. Both paths split the text into BEGIN:VMSG/END:VMSG blocks, count handled blocks in progress
 * and report through progressReporter. isRemote re-seeds the counters and refreshes SIM and
 * version configuration. Results use the codes 8193 (success), 8194 (failure), 8195 (cancelled)
 * and 8197 (no file).
 */
package com.braranor.backup.composer.sms;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.braranor.backup.cloudbackup.utils.FileHelper;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.data.InterceptStoper;
import com.braranor.backup.format.vxx.vmsg.MessageSmsInterface;
import com.braranor.backup.format.vxx.vmsg.VMsg;
import com.braranor.backup.ui.engine.BackupParameter;
import com.braranor.backup.utils.ApplicationConfig;
import com.braranor.backup.utils.VersionInfo3G;
import com.braranor.log.ASlog;
import com.braranor.weshare.ApUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class SmsRestoreComposer extends Composer {
    private static String TAG = "SmsRestoreComposer";
    /**
     * Used only by importSmsByBulkInsert, which runs on Android R and later; one instance is
     * created in either constructor.
     */
    SmsInterface2 smsInterface;
    private static int BULK_SIZE = 50;
    private boolean bulkInsert = false;
    private ApUtil apUtil = new ApUtil();
    String path = null;
    private InterceptStoper interceptStopper = null;

    public SmsRestoreComposer(Context context, BackupParameter param) {
        super(context);
        this.context = context;
        this.dataType = DataType.SMS;
        this.logTag = "Sms";
        // errorCount is seeded with the SMS count held by VersionInfo3G; isRemote re-reads the
        // same value.
        this.errorCount = VersionInfo3G.getInstance2().getSmsNumber();
        this.progress = 0;
        smsInterface = new SmsInterface2(context);
    }

    /**
     * backupPath is a folder prefix that prepareOutputDir joins to file names with plain
     * concatenation, so it needs a trailing separator: "backup/Sms/" gives "backup/Sms/sms.vmsg".
     * This constructor leaves errorCount and progress for isRemote to set.
     */
    public SmsRestoreComposer(Context context, String backupPath) {
        super(context);
        this.setOutPath(backupPath);
        this.dataType = DataType.SMS;
        this.logTag = "Sms";
        smsInterface = new SmsInterface2(context);
    }

    @Override
    public int prepareOutputDir() {
        ASlog.debugTagged(TAG, "compose start:" + getOutPath());

        int result = 0;
        ApUtil.grantAppOpsPermission(getContext(), 15);
        BufferedReader reader = null;
        BufferedReader sentReader = null;
        ASlog.debugTagged(TAG, "getPath:" + getOutPath() + "sms.vmsg");
        // Lookup order: sms.vmsg alone; else smsinbox_bak.vmsg with smssend_bak.vmsg as a second
        // reader; else smssend_bak.vmsg alone as the main reader. sentReader is opened only when
        // the inbox file was found.
        reader = FileHelper.openReader(getOutPath() + "sms.vmsg");
        if (reader == null) {
            reader = FileHelper.openReader(getOutPath() + "smsinbox_bak.vmsg");
            if (reader == null) {
                reader = FileHelper.openReader(getOutPath() + "smssend_bak.vmsg");
            } else {
                sentReader = FileHelper.openReader(getOutPath() + "smssend_bak.vmsg");
            }
        }
        if (reader == null) {
            // file does not exist.
            result = 8197;
            return result;
        }

        progress = 0;
        // The sent file is imported only if the first import returned 8193, so a failed or
        // cancelled inbox import leaves sent messages unrestored and its own code becomes the
        // final result.
        result = importSms(reader);
        closeQuietly(reader);
        if (sentReader != null) {
            if (result == 8193)
                result = importSms(sentReader);
            closeQuietly(sentReader);
        }
        // flushPendingThreads runs after every import attempt, whatever the result, and before the
        // final progress notification and the "end" broadcast.
        MessageSmsInterface sms = new MessageSmsInterface(context);
        sms.flushPendingThreads();
        if (result == 8193) {
            notifyProgress();
        }

        sendRestoredBroadcast("end");

        return result;
    }

    /**
     * Chooses the strategy by OS level: below Android R (API 30) each message is inserted with a
     * timeout; on R and later messages go through SmsInterface2.
     */
    private int importSms(BufferedReader reader) {
        int result = -1;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            result = importSmsByVmsg(reader);
        } else {
            result = importSmsByBulkInsert(reader);
        }
        return result;
    }

    /**
     * Collects each BEGIN:VMSG..END:VMSG block into phrases and inserts it with
     * VMsg.insertWithTimeout. result holds only the latest insert's code, so a later success can
     * overwrite an earlier failure; failnum keeps the failures and forces 8194 at the end.
     */
    private int importSmsByVmsg(BufferedReader reader) {
        int result = -1;
        int failnum = 0;
        String line;
        bulkInsert = false;
        ASlog.debugTagged(TAG, "importSmsByVmsg**************start");
        try {
            List<String> phrases;
            line = reader.readLine();
            int overTimeCount = 0;
            long start = System.currentTimeMillis();
            VMsg.resetInsertedCount();

            ArrayList<ContentValues> inserts = new ArrayList<>();
            int waitingUpdateCount = 0;
            result = 8193;
            while (line != null) {
                if (isCancelled()) {
                    ASlog.errorTagged(TAG, "canceled");
                    result = 8195;
                    break;
                }
                // Lines outside a VMSG block are skipped; the END:VMSG line that closes a block is
                // consumed by the readLine after it.
                if ("BEGIN:VMSG".equals(line)) {
                    notifyProgress();
                    phrases = new LinkedList<String>();
                    line = reader.readLine();
                    while (line != null &&
                            !"END:VMSG".equals(line)) {
                        if (isCancelled()) {
                            ASlog.errorTagged(TAG, "canceled");
                            result = 8195;
                            break;
                        }
                        phrases.add(line);
                        line = reader.readLine();
                    }
                    // give up the restore after too many insert timeouts
                    if (overTimeCount >= 10) {
                        ASlog.debugTagged(TAG, "insert overtime > 10  restore fail");
                        result = 8194;
                        break;
                    }
                    if (bulkInsert) {
                        waitingUpdateCount++;
                        ContentValues cv = VMsg.toSmsContentValues(context, phrases);
                        if (cv != null)
                            inserts.add(cv);
                    } else {
                        result = VMsg.insertWithTimeout(phrases, context);
                    }
                    if (result == 8193) // Insert success
                    {
                        progress++;
                    } else {
                        ++failnum;
                        ASlog.debugTagged(TAG, "failnum=" + failnum + ", result=" + result);
                    }

                    // notify the messaging app once 200 messages are restored
                    if (progress == 200) {
                        sendRestoredBroadcast("start");
                    }
                    // insert timed out
                    if (result == 8201)
                        ++overTimeCount;
                }
                line = reader.readLine();
                if (bulkInsert && waitingUpdateCount == BULK_SIZE) {
                    try {
                        ContentValues[] values = new ContentValues[inserts.size()];
                        result = VMsg.bulkInsertSms(context, inserts.toArray(values));
                        waitingUpdateCount = 0;
                        inserts.clear();
                        ASlog.debugTagged(TAG, "bulkInsert1 size=" + BULK_SIZE + ",result=" + result);
                    } catch (Exception e) {
                        ASlog.errorWithThrowable(TAG, "bulkInsert1 error", e);
                    }
                }
            }
            if (bulkInsert && inserts.size() > 0) {
                try {
                    ContentValues[] values = new ContentValues[inserts.size()];
                    result = VMsg.bulkInsertSms(context, inserts.toArray(values));
                    inserts.clear();

                    ASlog.debugTagged(TAG, "bulkInsert2 size=" + BULK_SIZE + ",result=" + result);
                } catch (Exception e) {
                    ASlog.errorWithThrowable(TAG, "bulkInsert2 error", e);
                }
            }
            if (bulkInsert) {
                ASlog.debugTagged(TAG, String.format(Locale.CHINA, "dev bulk insert %d sms_message, used time %d ms",
                        VMsg.getInsertedCount(), System.currentTimeMillis() - start));
            }
        } catch (Exception e) {
            ASlog.errorWithThrowable(TAG, "importSmsByVmsg error", e);
            result = 8194;
        }
        // A single failed message makes the whole import report 8194 even if later ones succeeded;
        // the 300 ms pause comes before one last progress notification.
        if (0 != failnum) {
            // sleep 0.3s
            sleepQuietly(300);
            notifyProgress();
            result = 8194;
        }
        // repeatCount is a static on MessageSmsInterface shared by every import; zeroing it lets
        // the next import, such as the sent file, start from zero.
        MessageSmsInterface.repeatCount = 0;
        ASlog.debugTagged(TAG, "importSmsByVmsg..............end ");
        return result;
    }

    /**
     * Each block is converted with VMsg.toSmsContentValues and passed to smsInterface.addValues,
     * and insertLeftValues is called once after the last block. progress counts parsed blocks.
     * Inside the loop result only changes on cancellation, so failnum grows only after a cancel.
     */
    private int importSmsByBulkInsert(BufferedReader reader) {
        int result = -1;
        int failnum = 0;
        bulkInsert = false;
        try {
            List<String> phrases;
            String line = reader.readLine();
            ASlog.debugTagged(TAG, "start remove duplication and bulkInert.........");
            result = 8193;
            while (line != null) {
                if (isCancelled()) {
                    ASlog.errorTagged(TAG, "canceled");
                    result = 8195;
                    break;
                }
                if ("BEGIN:VMSG".equals(line)) {
                    notifyProgress();
                    phrases = new LinkedList<String>();
                    line = reader.readLine();
                    while (line != null &&
                            !"END:VMSG".equals(line)) {
                        if (isCancelled()) {
                            ASlog.errorTagged(TAG, "canceled");
                            result = 8195;
                            break;
                        }
                        phrases.add(line);
                        line = reader.readLine();
                    }
                    ContentValues contentValues = VMsg.toSmsContentValues(context, phrases);
                    smsInterface.addValues(contentValues);
                    if (result == 8193) // Insert success
                    {
                        progress++;
                    } else {
                        ++failnum;
                        ASlog.debugTagged(TAG, "failnum=" + failnum + ", result=" + result);
                    }
                }
                line = reader.readLine();
            }
            smsInterface.insertLeftValues();
            ASlog.debugTagged(TAG, "end rm duplication.........");
        } catch (Exception e) {
            ASlog.errorWithThrowable(TAG, "importSmsByVmsg error", e);
            result = 8194;
        }
        if (0 != failnum) {
            notifyProgress();
            result = 8194;
        }
        MessageSmsInterface.repeatCount = 0;
        return result;
    }

    /**
     * Addressed to the com.android.messaging package with a "state" extra ("start" or "end" from
     * this class). Failures are logged and swallowed, so they never change the restore result.
     */
    private void sendRestoredBroadcast(String state) {
        try {
            ASlog.debugTagged(TAG, "send send sms restored Broadcast");
            Intent intent = new Intent("com.android.messaging.recovery_messaging");
            intent.setPackage("com.android.messaging");
            intent.putExtra("state", state);
            context.sendBroadcast(intent);
            ASlog.debugTagged(TAG, "send sms resore broadcast OK");
        } catch (Exception e) {
            ASlog.errorWithThrowable(TAG, "send sms resore broadcast error:", e);
        }
    }

    /**
     * Guarded because progressReporter may be unset; callers use it both per block and as a final
     * refresh.
     */
    private void notifyProgress() {
        if (progressReporter != null)
            progressReporter.notifySuccess(this);
    }

    private void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setBulkInsert(boolean bulkInsert) {
        this.bulkInsert = bulkInsert;
    }

    /**
     * Accepts null; close errors are logged and not rethrown.
     */
    private void closeQuietly(BufferedReader reader) {
        if (reader == null) {
            return;
        }
        try {
            reader.close();
        } catch (IOException e) {
            ASlog.errorWithThrowable(TAG, "closeReader error", e);
        }
    }

    @Override
    public String getSubFolder() {
        return "Sms";
    }

    /**
     * Re-seeds errorCount and progress for each run, saves the SIM configuration and refreshes the
     * ApplicationConfig flags; it always returns true.
     */
    @Override
    public boolean isRemote() {
        this.errorCount = VersionInfo3G.getInstance2().getSmsNumber();
        this.progress = 0;
        CommonFunctions.saveSmsSimConfig(context);
        ApplicationConfig.getInstance().refreshMsimMarvell();
        ApplicationConfig.getInstance().refreshMsimByProperty();
        ApplicationConfig.getInstance().refreshVersionFlag();
        return true;
    }
}
