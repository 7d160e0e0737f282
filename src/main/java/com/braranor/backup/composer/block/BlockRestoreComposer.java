/*
 * Restores block records by reading block.vblock from the output path and passing the lines
 * between each BEGIN:VBLOCK and END:VBLOCK pair to VBlock.insertBlock. Lines outside a marker pair
 * are skipped. The first insert result other than 8193 stops the scan, and cancellation at any
 * point returns 8195.
 */
package com.braranor.backup.composer.block;

import android.content.Context;

import com.braranor.backup.cloudbackup.utils.FileHelper;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.vxx.vblocks.VBlock;
import com.braranor.log.ASlog;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class BlockRestoreComposer extends Composer {

    private String restorePath = null;

    @Override
    public String getSubFolder() {
        return "Block";
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public int prepareOutputDir() {


        ASlog.debugMsg("compose path:"+ getOutPath());

        // A missing or unreadable file yields a null reader, so 8197 is returned before anything
        // is inserted.
        BufferedReader reader = FileHelper.openReader(getOutPath() + "block.vblock");

        if (reader == null) {
            return 8197;
        }

        int iRet = 8193;

        try {
            String line = reader.readLine();
            while (line != null && !isCancelled() && iRet == 8193) {

                if("BEGIN:VBLOCK".equals(line)) {
                    List<String> inPara = new LinkedList<String>();

                    line = reader.readLine();
                    // If the file ends before END:VBLOCK, the lines collected so far are still
                    // inserted. After a completed block, the outer readLine moves past the END
                    // line.
                    while(line != null && !isCancelled() && !"END:VBLOCK".equals(line)){
                        inPara.add(line);
                        line = reader.readLine();
                    }

                    if(!isCancelled()) {
                        iRet = VBlock.insertBlock(inPara);
                        incrementProgress();
                    }
                }
                line = reader.readLine();
            }
        } catch (Exception e) {
            iRet = 8194;
            ASlog.errorMsg(e.getMessage());
        }
        // The reader is closed after the try block rather than in finally; readLine exceptions are
        // caught above, so this close still runs.
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(isCancelled())
            return 8195;
        return iRet;
    }

    /**
     * errorCount comes from CommonFunctions.getBackupItemCount for the block type, not from the
     * file.
     */
    public BlockRestoreComposer(Context context) {
        super(context);
        this.dataType = DataType.BLOCK;
        errorCount = CommonFunctions.getBackupItemCount(dataType);
    }

    /**
     * The path goes to setOutPath exactly as given, and prepareOutputDir looks for block.vblock
     * under the resulting out path.
     */
    public BlockRestoreComposer(Context context, String path) {
        super(context);
        this.dataType = DataType.BLOCK;
        errorCount = CommonFunctions.getBackupItemCount(dataType);
        this.restorePath = path;
        setOutPath(path);
    }
}
