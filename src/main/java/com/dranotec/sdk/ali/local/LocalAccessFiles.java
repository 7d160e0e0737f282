/*
 * Copies one byte range of a local file, either into a new part file or into a caller's stream.
 * Both stream methods open the source read-only, place the read pointer at split_size and copy at
 * most size bytes in 1024-byte chunks, stopping early at end of file. The second one also adds
 * each chunk to a shared running total and reports progress to a listener. Errors are printed, not
 * thrown, so callers cannot tell a failed copy from a short one.
 */
package com.dranotec.sdk.ali.local;

import com.dranotec.sdk.bean.transfer.FileStatusListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class LocalAccessFiles {
    /**
     * 流读取本地文件
     */
    public static void stream(String filePath, int split_size, int size, int i) {
        FileOutputStream fos = null;
        RandomAccessFile accessFile = null;
        File sourceFile = new File(filePath);
        File targetFile = null;
        // The part file is named from the source's base name plus the part index and, as a
        // relative path, lands in the working directory; for example /data/a.bin with i=3 gives
        // a.bin.part3.
        targetFile = new File(sourceFile.getName()+".part"+i);
        // A missing source returns before any stream is opened, so no part file is made.
        if (!sourceFile.exists()) {
            return;
        }

        try {
            // Opening in "r" mode needs only read access to the source. If it fails the error is
            // printed and no part file is made.
            accessFile = new RandomAccessFile(sourceFile, "r");
            fos = new FileOutputStream(targetFile);
            byte[] bytes = new byte[1024];
            int readsize = 0;
            int read;
            if (split_size > 1) {
                accessFile.skipBytes(size);
            }
            // seek sets an absolute position, so reading starts at offset split_size whatever
            // skipBytes did before it.
            accessFile.seek(split_size);
            // readsize counts the bytes actually read, and no read goes past size. The loop
            // also ends at end of file.
            while (readsize < size) {
                // For example size=2500 gives reads of 1024, 1024 and 452 bytes, the last one
                // capped by size - readsize.
                read = accessFile.read(bytes, 0, Math.min(bytes.length, size - readsize));
                if (read == -1) {
                    break;
                }
                fos.write(bytes, 0, read);
                readsize += read;
            }
            fos.flush();
            fos.close();
            accessFile.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 流读取本地文件
     */
    public static void stream(String filePath, int split_size, int size, int i,
                              final long[] fileTotleSize,
                              OutputStream outputStream, FileStatusListener fileStatusListener,
                              Object charterId) {
        RandomAccessFile accessFile = null;
        File sourceFile = new File(filePath);
        if (!sourceFile.exists()) {
            return;
        }
        try {
            accessFile = new RandomAccessFile(sourceFile, "r");
            byte[] bytes = new byte[1024];
            int readsize = 0;
            int read;
            if (split_size > 1) {
                accessFile.skipBytes(size);
            }
            accessFile.seek(split_size);
            while (readsize < size) {
                read = accessFile.read(bytes, 0, Math.min(bytes.length, size - readsize));
                if (read == -1) {
                    break;
                }
                outputStream.write(bytes, 0, read);
                readsize += read;
                // A one-element array lets the caller see the running total. It grows by the
                // bytes of each read.
                fileTotleSize[0]+=read;
                // Called once per chunk with the bytes done so far in this part and the part's
                // total size.
                fileStatusListener.onPartStatus(charterId, i, readsize, size, 104);
            }
            fileStatusListener.onPartStatus(charterId, i, readsize, size, 106);
            outputStream.flush();
            // The caller's stream is closed here only when the copy succeeds; on an IOException
            // only the RandomAccessFile is closed, in the finally block.
            outputStream.close();
            accessFile.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
