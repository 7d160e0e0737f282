/*
 * Imports MMS messages from VMsg text files in the output path, with errorCount taken from the MMS
 * count held by VersionInfo3G. prepareOutputDir chooses one file or a pair of files.
 * parseVmsgReader then walks each file line by line and passes every BEGIN:VMSG to END:VMSG block
 * to VMsg.importMms. progress is reset once and keeps counting across both files of a pair.
 */
package com.braranor.backup.composer.mms;

import android.content.Context;

import com.braranor.backup.cloudbackup.utils.FileHelper;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.vxx.vmsg.VMsg;
import com.braranor.backup.ui.engine.BackupParameter;
import com.braranor.backup.utils.ApplicationConfig;
import com.braranor.backup.utils.VersionInfo3G;
import com.braranor.log.ASlog;
import com.braranor.weshare.ApUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class MmsRestoreComposer extends Composer {

    private ApUtil apUtil = new ApUtil();

    /**
     * Lines outside a block are skipped, and the marker lines themselves are not put in the list
     * given to importMms.
     */
    private int parseVmsgReader(BufferedReader fr) {
        String vxxLine = null;
        List<String> vxx = null;
        int retVal = 8193;
        try {
            vxxLine = fr.readLine();
            while (vxxLine != null) {
                // A failed import is noticed here, at the top of the next pass, so no further
                // blocks are read.
                if (retVal != 8193) {
                    break;
                }
                if (isCancelled()) {
                    retVal = 8195;
                    break;
                }

                if ("BEGIN:VMSG".equals(vxxLine)) {
                    progressReporter.notifySuccess(this);
                    vxx = new LinkedList<String>();

                    vxxLine = fr.readLine();
                    while (vxxLine != null && !"END:VMSG".equals(vxxLine)) {
                        if (isCancelled()) {
                            retVal = 8195;
                            break;
                        }
                        vxx.add(vxxLine);
                        vxxLine = fr.readLine();
                    }
                    if (retVal != 8193) {
                        break;
                    }
                    // If the file ends before END:VMSG, the partial block is still imported. For
                    // example, BEGIN, two lines, then end of file passes a two-line list.
                    retVal = VMsg.importMms(vxx, context);
                    progress++;
                }
                vxxLine = fr.readLine();
            }
            if (retVal == 8193) {
                progressReporter.notifySuccess(this);
            }
        }catch(Exception e){
            // Any exception while reading or importing turns the result into 8194.
            ASlog.errorMsg(e.getMessage());
            retVal = 8194;
        }
        return retVal;
    }

    @Override
    public int prepareOutputDir() {
        // Grants the app-ops operation 15 to this composer's context before anything is imported.
        ApUtil.grantAppOpsPermission(this.getContext(), 15);


        String path = getOutPath()+"mms.vmsg";

        // Lookup order: mms.vmsg alone; otherwise mmsinbox_bak.vmsg as the main file with
        // mmssend_bak.vmsg as a second file; otherwise mmssend_bak.vmsg alone.
        BufferedReader fr = FileHelper.openReader(path);
        BufferedReader frSubFile = null;
        if(null == fr) {
            path = getOutPath()+"mmsinbox_bak.vmsg";
            fr = FileHelper.openReader(path);
            if(null == fr){
                path = getOutPath()+"mmssend_bak.vmsg";
                fr = FileHelper.openReader(path);
            }else{
                path = getOutPath()+"mmssend_bak.vmsg";
                frSubFile = FileHelper.openReader(path);
            }
        }


        // None of the three files could be opened, so 8197 is returned and nothing is imported.
        if (fr == null){
            return 8197;
        }
        int retVal;
        progress = 0;

        retVal = parseVmsgReader(fr);

        try {
            fr.close();
        } catch (IOException e) {
            ASlog.errorMsg(e.getMessage());
        }

        // The second file is parsed only when the first returned 8193. It is still closed below
        // when skipped.
        if(retVal == 8193 && null != frSubFile) {
            retVal = parseVmsgReader(frSubFile);
        }

        if(null != frSubFile) {
            try {
                frSubFile.close();
            } catch (IOException e) {
                ASlog.errorMsg(e.getMessage());
            }
        }

        return retVal;
    }

    @Override
    public boolean isRemote() {
        // save sim mms configuration
        CommonFunctions.saveMmsSimConfig(context);
        ApplicationConfig.getInstance().refreshMsimMarvell();
        ApplicationConfig.getInstance().refreshMsimByProperty();
        ApplicationConfig.getInstance().refreshVersionFlag();
        
        return true;
    }

    /**
     * The parameter is not read. Only the context and the recorded MMS count are used.
     */
    public MmsRestoreComposer(Context context,BackupParameter parameter) {
        super(context);
        this.context = context;
        dataType = DataType.MMS;

        logTag = "Mms";

        errorCount = VersionInfo3G.getInstance2().getMmsNumber();
        progress = 0;
    }


    public MmsRestoreComposer(Context context,String path){
        super(context);
        setOutPath(path);
        dataType = DataType.MMS;

        logTag = "Mms";

        errorCount = VersionInfo3G.getInstance2().getMmsNumber();
        progress = 0;
    }


    @Override
    public String getSubFolder() {
        return "Mms";
    }

}
