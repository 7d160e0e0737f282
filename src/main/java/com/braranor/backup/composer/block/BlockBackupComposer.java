/*
 * Backs up block records by querying a content provider and writing each row, converted to VBlock
 * text, into block.vblock under the composer's output path. prepareOutputDir routes the write
 * through RootFileWrapper.writeFileViaTmp when CommonFunctions.isPathTwoWritable is true, and
 * otherwise calls backupBlocks directly on the output path. backupBlocks opens a UTF-8 writer and
 * walks the cursor, handing each row to writeBlockRecord. It stops on cancellation or on the first
 * row that doesn't return 8193. The constructors set errorCount and startTime from their own count
 * query before any backup runs, and backupBlocks later overwrites both with the full row count.
 */
package com.braranor.backup.composer.block;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.braranor.backup.cloudbackup.utils.FileHelper;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.vxx.vblocks.BlockInterface;
import com.braranor.backup.format.vxx.vblocks.VBlock;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.RootFileWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class BlockBackupComposer extends Composer {
    private static final String TAG = "BlockBackupComposer";

    /**
     * Delegates to the one-argument constructor first, so the count query runs before the backup
     * path is set.
     */
    public BlockBackupComposer(Context context, String path) {
        this(context);
        setBackupPath(path);
    }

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
        ASlog.debugTagged(TAG," block composer compose:");
        if (CommonFunctions.isPathTwoWritable())
        {
            String path = getOutPath();
            String fileName = "block.vblock";
            // The callback writes into the temporary location RootFileWrapper supplies. Only 8193
            // from backupBlocks counts as success, so every other code, including 8195 on cancel,
            // becomes 1 on this path.
            boolean success = RootFileWrapper.writeFileViaTmp(path, fileName, new RootFileWrapper.OnWriteCb() {
                @Override
                public boolean onWrite(String tmpPath, String fileName) {
                    int iRet = backupBlocks(tmpPath, fileName);
                    return iRet == 8193;
                }
            });

            if (success) {
                return 8193;
            }

            return 1;

        }

        // Without the writable check the file is written in place, and the code from backupBlocks
        // is returned unchanged.
        return backupBlocks(getOutPath(), "block.vblock");
    }

    private int backupBlocks(String path, String fileName)
    {
        String backupPath = path ;
        ASlog.debugTagged(TAG," block composer path:" + backupPath);
        File file = new File(backupPath);
        // A mkdirs failure is only logged; createWriter then decides whether the backup can go on.
        if (!file.exists()) {
            boolean result = file.mkdirs();
            ASlog.debugTagged(TAG,"processBlockBackup mkdirs:" + result);
        }


        Writer writer = createWriter(path, fileName);
        if (writer == null) {
            ASlog.errorTagged(TAG,"writer == null-path:" + path + "--fileName:" + fileName);
            return 8194;
        }
        Cursor cursor = null;
        int iRet = 8194;
        try {
            // The outcome before the loop: a null cursor gives 8194 and an empty one gives 8197.
            // Only a non-empty cursor sets 8193, which lets the loop run.
            Uri uri = Uri.parse("content://com.talletia.heartyservice.intercept");
            cursor = context.getContentResolver().query(uri,null,null,null,null);
            if(cursor == null) {
                iRet = 8194;
            }else if(cursor.moveToFirst() && cursor.getCount() >= 1){
                errorCount = cursor.getCount();
                // startTime is 128 per row; for example 5 rows give errorCount 5 and startTime
                // 640.
                startTime = 128 * errorCount;
                iRet = 8193;
            }else {
                iRet = 8197;
            }
            // The loop ends on the first failed write, on cancellation, or after the last row.
            // Progress is incremented even for the row that failed.
            while(cursor != null && !cursor.isAfterLast() && !cancelled && iRet == 8193 ){
                iRet = writeBlockRecord(cursor, writer);
                incrementProgress();
                cursor.moveToNext();
            }
        } catch (Exception e) {
            iRet = 8194;
            e.printStackTrace();
            ASlog.errorTagged(TAG,"processBlockBackup Exception");
        }finally {
            if(cursor != null) {
                cursor.close();
            }
            // The writer is closed in finally, so the file is closed whether or not the query or a
            // write threw.
            try {
                writer.close();
            } catch (IOException e) {
                // an unclosed file counts as a failed backup
                iRet = 8194;
                ASlog.errorTagged(TAG,"processBlockBackup IOException");
                e.printStackTrace();
            }
        }
        // Cancellation overrides every other result, including a write or close failure.
        if(cancelled)
            return 8195;
        return iRet;
    }

    /**
     * Loads the current cursor row into a BlockInterface and then builds VBlock text from it. A
     * null result or any exception gives 8194, otherwise 8193; the cursor is not moved here.
     */
    private int writeBlockRecord(Cursor cursor, Writer writer){
        int iRet = 8193;
        try {
            BlockInterface pb = new BlockInterface();
            pb.loadFromCursor(cursor);
            String content = VBlock.buildVBlock(pb);
            if(content == null)
            {
                return 8194;
            }
            writer.write(content);
        } catch (Exception e) {
            iRet = 8194;
            e.printStackTrace();
        }
        return iRet;
    }

    /**
     * Returns null when creating the file or opening the stream throws IOException. The path and
     * name are joined with no separator, so path must already end with one.
     */
    private Writer createWriter(String path,String name){
        Writer writer = null;
        try {
            FileHelper fileHelper = new FileHelper(context);
            File file = fileHelper.createFile(path + name);
            writer = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
        } catch (IOException e) {
            ASlog.errorMsg(e.getMessage());
        }
        return writer;
    }



    /**
     * Runs its own count query when constructed. errorCount gets half the row count by integer
     * division, so 7 rows give 3 and startTime 384. A null cursor leaves both fields as Composer
     * set them, and exceptions are only printed.
     */
    public BlockBackupComposer(Context context) {
        super(context);
        this.dataType = DataType.BLOCK;

        try {
            Uri uri = Uri.parse("content://com.talletia.heartyservice.intercept");
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                errorCount = cursor.getCount() / 2;
                startTime = 128 * errorCount;
                cursor.close();
            }
            ASlog.debugMsg("BlockBackupComposer-totalNum:" + errorCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
