/*
 * Writes each row of the SMS query from MessageSmsInterface into one "sms.vmsg" file under the
 * output path, one VMsg string per row. isRemote refreshes the message count and size estimate
 * once. prepareOutputDir then writes the file either directly or through RootFileWrapper's
 * temp-file route. A class-wide lock keeps instances from writing at the same time, and progress
 * goes to progressReporter as rows are written.
 */
package com.braranor.backup.composer.sms;

import android.content.Context;
import android.database.Cursor;

import com.braranor.backup.cloudbackup.utils.FileHelper;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.BackupComposer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.vxx.vmsg.MessageSmsInterface;
import com.braranor.backup.format.vxx.vmsg.VMsg;
import com.braranor.backup.ui.engine.BackupParameter;
import com.braranor.backup.utils.ApplicationConfig;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.RootFileWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

public class SmsBackupComposer extends BackupComposer {
    static private String TAG = "SmsBackupComposer";
    /**
     * Static, so the lock is shared by all instances and serializes prepareOutputDir across them.
     */
    private static Object LOCK = new Object();
    MessageSmsInterface smsInterface = null;
    private List<String> phoneNumbers = null;

    public SmsBackupComposer(Context context, String backupPath) {
        super(context);
        setBackupPath(backupPath);
        dataType = DataType.SMS;
        logTag = "Sms";
    }

    public SmsBackupComposer(Context context, BackupParameter parameter) {
        super(context);
        if(parameter.getValue() != null) {
            BackupParameter.PhoneNumberParameter phoneNumberParameter = (BackupParameter.PhoneNumberParameter) parameter.getValue();
            phoneNumbers = phoneNumberParameter.getNumbers();
        }
        this.context = context;
        dataType = DataType.SMS;
        smsInterface = new MessageSmsInterface(context);
        logTag = "Sms";
        errorCount = smsInterface.countSms();
        // The size estimate is 2 KiB per message plus 512 KiB when any exist; 100 messages give
        // 204800 + 524288 = 729088.
        startTime = errorCount * 2 * 1024;
        if(errorCount > 0) {
            startTime += 512 << 10;
        }
    }



    @Override
    public String getSubFolder() {
        return "Sms";
    }

    /**
     * Returns 8193 after writing every row and 8195 when cancelled, after deleting outPath. A null
     * cursor or a failed write gives 8194, and 9000 means the file or writer could not be created.
     */
    private int writeSmsToFile(String dirPath,String fileName){
        Writer writer = null;
        try {
            File backupFile = new FileHelper(context).createFile(
                    dirPath + fileName);
            writer = new OutputStreamWriter(new FileOutputStream(backupFile), "utf-8");
            int lastProgress = 0;
            progress = 0;
            String vmsgStr;
            Cursor cursor = smsInterface.querySms(true);
            if(cursor != null){
                ASlog.info("lina backup sms count = " + cursor.getCount());
            } else {
                return 8194;
            }
            int progressSize = cursor.getCount();
            ASlog.verbose(TAG,"mbo from system get all sms cursor.count = " + cursor.getCount());
            int result = 8193;
            if(cursor.moveToFirst()){
                do {
                    progress++;
                    // Reports on the first row, on every fifth row after the last report, and on
                    // the final row; with 12 rows that is rows 1, 6, 11 and 12.
                    if (lastProgress == 0 || progress == progressSize || progress - lastProgress == 5) {
                        if (progressReporter != null) {
                            progressReporter.notifySuccess(this);
                            lastProgress = progress;
                        }
                    }
                    if(isCancelled()){
                        CommonFunctions.deleteFileSafely(outPath);
                        result = 8195;
                        break;
                    }
                    vmsgStr = VMsg.buildSmsVMsgFromCursor(smsInterface, cursor);
                    // Rows for which no VMsg string is built are skipped without affecting the
                    // result.
                    if(vmsgStr != null){
                        try{
                            writer.write(vmsgStr);
                        } catch (IOException e) {
                            ASlog.error(e.getMessage());
                            result = 8194;
                            break;
                        }
                    }

                } while (cursor.moveToNext());
                cursor.close();
            }

            // One extra report is sent after a full pass, including when the cursor is empty and
            // the loop never ran.
            if (result == 8193 && progressReporter != null) {
                progressReporter.notifySuccess(this);
            }
            cursor.close();
            return result;
        }catch (IOException e){
            ASlog.error(e.getMessage());
            return 9000;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ioException) {
                    ASlog.error(ioException.getMessage());
                }
            }
        }
    }

    @Override
    public int prepareOutputDir() {
        int ret = super.prepareOutputDir();
        if (ret != 0) {
            return ret;
        }
        synchronized (LOCK) {
            if(errorCount == 0) {
                return 8197;
            }

            if (CommonFunctions.isPathTwoWritable()) {
                // A single-element array lets the anonymous callback pass its status back, since
                // it may only capture effectively final locals.
                final int[] writeResult = {8194};
                boolean written = RootFileWrapper.writeFileViaTmp(getOutPath(), "sms.vmsg", new RootFileWrapper.OnWriteCb() {
                    @Override
                    public boolean onWrite(String tmpPath, String bakName) {
                        writeResult[0] = writeSmsToFile(tmpPath,bakName);
                        return writeResult[0] == 8193;
                    }
                });
                if (!written) {
                    // If the callback reported 8193 but the wrapper still failed, this returns
                    // 8194; otherwise it returns the callback's own status.
                    return writeResult[0] == 8193 ? 8194 : writeResult[0];
                }
            } else {
               return writeSmsToFile(getOutPath(),"sms.vmsg");
            }
        }
        return 8193;
    }

    @Override
    public boolean isRemote() {
        // paused marks that this setup already ran, so later calls return at once.
        if (paused){
            return true;
        }
        ASlog.debug(TAG, "init-start");
        // The backupPath constructor creates no MessageSmsInterface and sets no count. For such an
        // instance, this call supplies both before prepareOutputDir uses them.
        smsInterface = new MessageSmsInterface(context);
        errorCount = smsInterface.countSms();
        startTime = smsInterface.getEstimatedSize();

        CommonFunctions.saveSmsSimConfig(context);
        ApplicationConfig.getInstance().refreshVersionFlag();
        ApplicationConfig.getInstance().refreshMsimMarvell();
        ApplicationConfig.getInstance().refreshMsimByProperty();
        paused = true;
        return true;
    }


}
