/*
 * Restores SMS from a zip archive whose entries sit in a folder named by the first three
 * characters of logTag, which is "sms" from the constructor. isRemote must run first: it opens the
 * archive, reads msg_box.xml and builds the SmsRestoreHandler whose info list drives the rest.
 * prepareOutputDir then reopens the archive, reads each listed message entry into one reused
 * buffer and passes it to handler.insertMessage with a 1-based index, counting progress. Without a
 * loaded handler, prepareOutputDir returns 8194 at once.
 */
package com.braranor.backup.composer.sms;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.mmsPdu.MmsXmlInfo;
import com.braranor.backup.format.vxx.vmsg.MessageSmsInterface;
import com.braranor.backup.ui.engine.BackupParameter;
import com.braranor.backup.utils.ApplicationConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SmsU960S3RestoreComposer extends Composer {

    protected ArrayList<MmsXmlInfo> infos;
    SmsRestoreHandler handler = null;

    public SmsU960S3RestoreComposer(Context context, BackupParameter param) {
        super(context);
        this.context = context;
        this.dataType = DataType.SMS;
        this.logTag = "sms";
        this.progress = 0;
    }

    @Override
    public int prepareOutputDir() {
        if (handler == null) return 8194;
        ZipFile zipFile = null;
        byte[] buf = new byte[1024];
        // One 384 KiB (393216-byte) buffer serves every entry. readEntry writes from its start
        // each time, and the whole array, not a copy sized to the entry, is passed on.
        byte[] msgContents = new byte[384 * 1024];
        int wResult = 8194;
        try {
            zipFile = new ZipFile(outPath);
            if (infos == null || infos.size() == 0) {
                return 8194;
            }
            for (int i = 0; i < infos.size(); i++) {
                msgContents = readEntry(buf, msgContents, zipFile, i);
                // The index is 1-based for insertMessage, hence i + 1. A cancel stops the loop
                // before the current message is counted in progress.
                if (handler.insertMessage(msgContents, i + 1))
                    wResult = 8193;
                if (wResult != 8193 || isCancelled()) {
                    break;
                }
                incrementProgress();
            }
            // The thread update runs only when at least one message was counted and the configured
            // log tag is "VMSG".
            if (progress > 0 && ApplicationConfig.getInstance().getLogTag().equals("VMSG")) {
                MessageSmsInterface sms = new MessageSmsInterface(getContext());
                sms.updateAllThreads();
            }
        } catch (Exception e) {
            e.printStackTrace();
            wResult = 8194;
        } finally {
            closeZip(zipFile);
        }
        // Cancellation overrides any other result with 8195, even after an exception.
        return isCancelled() ? 8195 : wResult;
    }

    private void closeZip(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Refreshes the SIM and version configuration, then loads the message list. Any failure,
     * including a missing msg_box.xml entry, returns false and leaves handler as it was.
     */
    @Override
    public boolean isRemote() {
        CommonFunctions.saveSmsSimConfig(context);
        ApplicationConfig.getInstance().refreshMsimMarvell();
        ApplicationConfig.getInstance().refreshMsimByProperty();
        ApplicationConfig.getInstance().refreshVersionFlag();

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(outPath);
            loadMsgBox(zipFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeZip(zipFile);
        }
    }

    private void loadMsgBox(ZipFile zipFile) throws IOException {
        // With logTag "sms" this reads "sms/msg_box.xml" and decodes it as GBK. Lines are rejoined
        // with CRLF, and a cancel stops reading early, so only part of the document reaches the
        // parser.
        String msgBoxFileName = logTag.substring(0, 3) + "/" + "msg_box.xml";

        ZipEntry msgBoxZipEntry = zipFile.getEntry(msgBoxFileName);
        String charsetName = "GBK";
        InputStream is = zipFile.getInputStream(msgBoxZipEntry);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, charsetName));
        String line = null;
        StringBuffer result = new StringBuffer();

        line = reader.readLine();
        while (!isCancelled() && line != null) {
            result.append(line + "\r\n");
            line = reader.readLine();
        }
        reader.close();
        is.close();

        handler = new SmsRestoreHandler(context, result.toString());
        // errorCount becomes the number of listed messages, and infos shares the handler's list.
        errorCount = handler.getCount();
        infos = handler.getInfos();
    }

    /**
     * Copies the entry into msgContents in 1 KiB reads. An entry longer than the buffer throws
     * IOException, which prepareOutputDir turns into 8194.
     */
    private byte[] readEntry(byte[] buf, byte[] msgContents, ZipFile zipFile, int index) throws IOException {
        String fileName = logTag.substring(0, 3) + "/" + infos.get(index).getFileName();
        ZipEntry zipEntry = zipFile.getEntry(fileName);
        InputStream inputStream = zipFile.getInputStream(zipEntry);
        ByteBuffer bb = ByteBuffer.wrap(msgContents);
        while (true) {
            int readLen = inputStream.read(buf);
            if (readLen == -1) {
                break;
            }
            if (readLen > bb.remaining()) {
                inputStream.close();
                throw new IOException("message entry too large: " + fileName);
            }
            bb.put(buf, 0, readLen);
        }
        msgContents = bb.array();
        inputStream.close();
        return msgContents;
    }

    /**
     * outPath here is the archive file itself, not a folder prefix.
     */
    @Override
    public void setOutPath(String path) {
        outPath = path;
    }

    @Override
    public String getSubFolder() {
        return "Sms";
    }
}
