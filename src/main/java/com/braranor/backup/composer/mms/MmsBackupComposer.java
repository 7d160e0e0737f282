/*
 * Exports every MMS message into one UTF-8 mms.vmsg file in the output path, with one VMsg text
 * block per message index. The constructors read the message total into errorCount and the
 * estimated size into startTime from a MessageMmsInterface. prepareOutputDir checks the base
 * setup, rejects an empty store, and runs writeMmsFile either directly or through a temporary file
 * via RootFileWrapper. The progress field doubles as the loop index, so the reporter sees how many
 * messages are done at each call.
 */
package com.braranor.backup.composer.mms;

import android.content.Context;

import com.braranor.backup.cloudbackup.utils.FileHelper;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.BackupComposer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.vxx.vmsg.MessageMmsInterface;
import com.braranor.backup.format.vxx.vmsg.VMsg;
import com.braranor.backup.reporter.IProgressReporter;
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

public class MmsBackupComposer extends BackupComposer {
    MessageMmsInterface messageInterface = null;
    private List<String> phoneNumbers = null;

    @Override
    public boolean isRemote() {
        // save sim mms configuration
        CommonFunctions.saveMmsSimConfig(context);
        ApplicationConfig.getInstance().refreshMsimMarvell();
        ApplicationConfig.getInstance().refreshMsimByProperty();
        ApplicationConfig.getInstance().refreshVersionFlag();
        return true;
    }

    public MmsBackupComposer(Context context, BackupParameter parameter) {
        super(context);
        // When present, the parameter value must be a PhoneNumberParameter, whose numbers are
        // kept. A null value leaves phoneNumbers null.
        if (parameter.getValue() != null) {
            this.phoneNumbers = ((BackupParameter.PhoneNumberParameter)parameter.getValue()).getNumbers();
        }
        this.context = context;
        this.dataType = DataType.MMS;

        messageInterface = new MessageMmsInterface(context);

        logTag = "Mms";

        // errorCount bounds the export loop as the message total.
        errorCount =  messageInterface.getTotalCount();
        startTime =  messageInterface.getEstimatedSize();
    }

    public MmsBackupComposer(Context context,String path){
        super(context);
        setBackupPath(path);
        this.dataType = DataType.MMS;

        messageInterface = new MessageMmsInterface(context);

        logTag = "Mms";
        errorCount =  messageInterface.getTotalCount();
        startTime =  messageInterface.getEstimatedSize();

        
    }

    @Override
    public String getSubFolder() {
        return "Mms";
    }

    /**
     * The loop result is returned only if the writer closes. If close throws, 8194 is returned
     * even after a complete loop.
     */
    private int writeMmsFile(final String outPath, final String fileName) {
		int ret_value = 8194;
		Writer w;
		try {
			File file = new FileHelper(context).createFile(outPath+fileName);
			w = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
		} catch (IOException e) {
			ASlog.errorMsg(e.getMessage());
			return 8194;
		}
		int result = 8193;
		for (progress = 0; progress < this.errorCount;) {
			IProgressReporter progressReporter = this.progressReporter;
			if (progressReporter != null) {
				// The reporter is notified before each message and once more after a finished
				// loop. With errorCount 3 it hears four calls.
				progressReporter.notifySuccess(this);
			}
			if (isCancelled()) {
				// Cancellation deletes the outPath given to this method and ends the loop with
				// 8195.
				CommonFunctions.deleteFileSafely(outPath);
				result = 8195;
				break;
			}
			
			try {
				String sCur = VMsg.buildMmsVMsg(messageInterface, progress);
				if (sCur == null) {
					result = 8194;
					break;
				}
				try{
					w.write(sCur);
				}catch (IOException e) {
					ASlog.errorMsg(e.getMessage());
					result = 8194;
					break;
				}

			} catch (OutOfMemoryError e) {
				// An OutOfMemoryError while building or writing a message ends the export with
				// 8194. The writer is still closed below.
				e.printStackTrace();
				result = 8194;
				break;
			}
			
			progress++;
		}
		if (result == 8193) {
			IProgressReporter progressReporter = this.progressReporter;
			if (progressReporter != null) {
				progressReporter.notifySuccess(this);
			}
		}

	    try {
			w.close();
			ret_value = result;
		} catch (IOException e) {
			ASlog.errorMsg(e.getMessage());
		}
		return ret_value;
	}
    
    
    @Override
    public int prepareOutputDir() {
    	// Any nonzero result from the base setup is returned first. With zero messages, 8197 is
    	// returned and no file is written.
    	int ret_value=super.prepareOutputDir();
    	if(ret_value!=0){
    		return ret_value;
    	}
		if (errorCount == 0){
			return 8197;
		}
		if(CommonFunctions.isPathTwoWritable()){
			// The callback reports true only when writeMmsFile returns 8193, and the outer result
			// maps back to 8193 or 1. On this path a cancel, for example, yields 1 rather than
			// 8195.
			ret_value = RootFileWrapper.writeFileViaTmp(getOutPath(),"mms.vmsg", new RootFileWrapper.OnWriteCb() {				
				@Override
				public boolean onWrite(String tempCacheDir, String fileName) {
					int result = writeMmsFile(tempCacheDir, fileName);
					return 8193 == result;
				}
			}) ? 8193 : 1;
		}else{
			ret_value =  writeMmsFile(getOutPath(),"mms.vmsg");
		}
    	
	    return ret_value;
	}

}
