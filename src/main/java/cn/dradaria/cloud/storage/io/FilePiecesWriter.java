/*
 * Appends byte ranges to a target file after any content it already holds, creating parent
 * directories when needed, and syncs to storage on close.
 */
package cn.dradaria.cloud.storage.io;

import cn.dradaria.cloud.utils.LogUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FilePiecesWriter implements Closeable {
    private RandomAccessFile file;
    private long offset;

    public FilePiecesWriter(File targetFile) throws IOException {
        if (targetFile == null) {
            throw new IllegalArgumentException("file must be no null");
        }

        File targetDir = targetFile.getParentFile();
        if (!(targetDir.exists() || targetDir.mkdirs() || !LogUtil.DEBUG)) {
            LogUtil.e("mkdirs failed:" + targetDir.getAbsolutePath());
        }
        this.file = new RandomAccessFile(targetFile, "rw");
        // Starting at the current length makes a new writer continue after data already on disk.
        this.offset = targetFile.length();
    }

    @Override
    public void close() throws IOException {
        // Syncing before close forces written bytes to the storage device.
        this.file.getFD().sync();
        this.file.close();
    }

    public void write(byte[] buffer, int offset, int count) throws IOException {
        if (LogUtil.DEBUG) {
            LogUtil.d("writer:" + count + " current:" + this.offset);
        }

        // Seeking each time keeps writes at the tracked offset; 100 bytes written at offset 400
        // move it to 500.
        this.file.seek(this.offset);
        this.file.write(buffer, offset, count);
        this.offset += (long) count;
    }
}
