/*
 * Reads a sequence of files from one stream, where each file is preceded by a writeUTF JSON header
 * like the one MultiFileOutputStream writes. readEntry moves to the next header, and read then
 * returns at most the current entry's size in bytes before it reports end of stream. Entries
 * flagged overwrite are treated as having no body.
 */
package com.braranor.weshare.cpnew.util;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MultiFileInputStream extends FilterInputStream {

  private MultiFileEntry currentEntry;
  private long bytesRead;
  private DataInputStream dataIn;

  protected MultiFileInputStream(InputStream in) {
    super(in);
    dataIn = new DataInputStream(in);
  }


  public MultiFileEntry readEntry() throws IOException {
    // Unread body bytes of the previous entry are skipped first so that readUTF lands on a header.
    // When skip makes no progress, a single read is tried instead, and end of stream stops the
    // loop.
    if (currentEntry != null && !currentEntry.isOverwrite() && currentEntry.getSize() > bytesRead) {
      long remaining = currentEntry.getSize() - bytesRead;
      while (remaining > 0) {
        long skipped = in.skip(remaining);
        if (skipped <= 0) {
          if (in.read() == -1) {
            break;
          }
          skipped = 1;
        }
        remaining -= skipped;
      }
    }

    String json = null;
    try {
      // A failed header read, including one at end of stream, is printed and turned into a null
      // return.
      json = dataIn.readUTF();
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (json == null) {
      return null;
    }
    currentEntry = MultiFileEntry.parse(json);
    bytesRead = 0;
    return currentEntry;
  }

  @Override
  public int read(byte[] buffer, int off, int len) throws IOException {
    if (currentEntry == null) {
      return -1;
    }
    if (currentEntry.isOverwrite()) {
      return -1;
    }
    if (currentEntry.getSize() <= bytesRead) {
      return -1;
    }
    // Clamps the request to the entry's remaining bytes: with a size of 10 and 8 bytes already
    // read, any len is cut to 2.
    if (len > currentEntry.getSize() - bytesRead) {
      len = (int)(currentEntry.getSize() - bytesRead);
    }
    int n = in.read(buffer, off, len);
    bytesRead += n;
    return n;
  }
}
