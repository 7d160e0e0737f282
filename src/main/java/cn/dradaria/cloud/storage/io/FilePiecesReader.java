/*
 * Reads a file block by block from a 1-based start block, returning one block per read call and a
 * shorter final block, then -1 once the end is passed.
 */
package cn.dradaria.cloud.storage.io;

import cn.dradaria.cloud.utils.LogUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FilePiecesReader implements Closeable {
    private final int blockSize;
    private RandomAccessFile file;
    private final long fileLength;
    private long position;

    public FilePiecesReader(int blockSize, int blockIndex, File readFile) throws IOException {
        if (readFile == null) {
            throw new IllegalArgumentException("file must be no null");
        }

        this.blockSize = blockSize;
        this.file = new RandomAccessFile(readFile, "r");
        this.fileLength = readFile.length();

        if (blockIndex < 1) {
            throw new IllegalArgumentException("blockIndex must >= 1");
        }
        // Block index 3 with block size 1024 starts at byte 2048; the long cast keeps large
        // offsets from overflowing int.
        this.position = ((long) (blockIndex - 1)) * blockSize;
    }

    public int read(byte[] buffer) throws IOException {
        // The buffer must hold a full block even when the last block is shorter.
        if (buffer == null || buffer.length < this.blockSize) {
            throw new IllegalArgumentException("buffer.length must >= " + this.blockSize);
        }
        if (LogUtil.DEBUG) {
            LogUtil.d("reader:" + this.position + " " + this.fileLength);
        }

        int size = this.blockSize;
        if (this.position >= this.fileLength) {
            return -1;
        }
        // With length 2500, position 2048 and block size 1024, size is cut to 452.
        if (((long) size) + this.position > this.fileLength) {
            size = (int) (this.fileLength - this.position);
        }

        this.file.seek(this.position);
        int readSize = this.file.read(buffer, 0, size);
        // Position advances by the planned size, not by readSize.
        this.position += (long) size;

        if (LogUtil.DEBUG) {
            LogUtil.d("readSize:" + readSize);
        }
        return readSize;
    }

    @Override
    public void close() throws IOException {
        this.file.close();
    }

    public long getPosition() {
        return this.position;
    }
}
