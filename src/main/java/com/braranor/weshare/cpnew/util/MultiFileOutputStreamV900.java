/*
 * Behaves like MultiFileOutputStream but pauses 5 ms after each buffer write, which throttles
 * throughput; 200 writes add at least one second.
 */
package com.braranor.weshare.cpnew.util;

import androidx.annotation.NonNull;

import com.braranor.log.ASlog;

import java.io.IOException;
import java.io.OutputStream;

public class MultiFileOutputStreamV900 extends MultiFileOutputStream {
  public MultiFileOutputStreamV900(@NonNull OutputStream stream) {
    super(stream);
  }

  @Override
  public void write(byte[] buffer, int off, int len) throws IOException {
    out.write(buffer, off, len);
    try {
      Thread.sleep(5);
    } catch (Exception e) {
      ASlog.errorWithThrowable("MFOSV900", "error", e);
    }
  }
}
