/*
 * Writes the format that MultiFileInputStream reads: writeEntry emits an entry's JSON header with
 * writeUTF, and the body bytes then follow through write.
 */
package com.braranor.weshare.cpnew.util;

import androidx.annotation.NonNull;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MultiFileOutputStream extends FilterOutputStream {

  DataOutputStream dataOut;

  public MultiFileOutputStream(@NonNull OutputStream stream) {
    super(stream);
    dataOut = new DataOutputStream(stream);
  }

  public void writeEntry(MultiFileEntry entry) throws IOException {
    dataOut.writeUTF(entry.toJson());
    dataOut.flush();
  }

  @Override
  public void write(byte[] buffer, int off, int len) throws IOException {
    // Passes the whole buffer straight to the underlying stream instead of using
    // FilterOutputStream's one-byte-at-a-time default.
    out.write(buffer, off, len);
  }
}
