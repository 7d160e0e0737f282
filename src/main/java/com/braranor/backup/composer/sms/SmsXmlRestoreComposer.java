/*
 * Restores SMS from the XML file named by TDCompatibleTools by passing the stream to XmlSMS.parse
 * together with this composer, whose public notifyRestored counts one restored message. The parse
 * code is returned as is, after an optional thread update.
 */
package com.braranor.backup.composer.sms;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.common.TDCompatibleTools;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.td.XmlSMS;
import com.braranor.backup.format.vxx.vmsg.MessageSmsInterface;
import com.braranor.backup.utils.ApplicationConfig;
import com.braranor.backup.utils.VersionInfo3G;

import java.io.File;
import java.io.FileInputStream;

public class SmsXmlRestoreComposer extends Composer {
    public SmsXmlRestoreComposer(Context context) {
        super(context);
        this.context = context;
        this.dataType = DataType.SMS;
        this.progress = 0;
        this.errorCount = VersionInfo3G.getInstance2().getSmsNumber();
    }

    /**
     * There is no null check, so progressReporter must be set before this or prepareOutputDir is
     * called.
     */
    public void notifyRestored() {
        progress++;
        progressReporter.notifySuccess(this);
    }

    @Override
    public int prepareOutputDir() {
        // A missing file returns 8197 before any progress is reported.
        File smsXml = new File(getOutPath() + TDCompatibleTools.getXmlFileName(dataType));
        if (!smsXml.exists()) {
            return 8197;
        }
        progressReporter.notifySuccess(this);
        FileInputStream is = null;
        int r = 8194;
        try {
            is = new FileInputStream(smsXml);
            XmlSMS xmlSMS = new XmlSMS();
            // Any exception while opening or parsing gives 8194.
            r = xmlSMS.parse(is, this);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            r = 8194;
        }
        MessageSmsInterface sms = new MessageSmsInterface(getContext());
        // Runs even when parsing failed, whenever the configured log tag is "VMSG".
        if (ApplicationConfig.getInstance().getLogTag().equals("VMSG")) {
            sms.updateAllThreads();
        }
        return r;
    }

    @Override
    public boolean isRemote() {
        CommonFunctions.saveSmsSimConfig(context);
        ApplicationConfig.getInstance().refreshMsimMarvell();
        ApplicationConfig.getInstance().refreshMsimByProperty();
        ApplicationConfig.getInstance().refreshVersionFlag();
        return true;
    }

    @Override
    public String getSubFolder() {
        return TDCompatibleTools.getFolderName(dataType);
    }
}
