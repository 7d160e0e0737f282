/*
 * Holds types for reporting zip transfer progress. TransRecord marks a position by entry index and
 * byte offset, and ZipProg receives progress callbacks that carry such a record. The static
 * cancelled flag is shared by all users.
 */
package com.braranor.weshare.cpnew.util;

public class ZipUtil {

  public static boolean cancelled;

  public static class TransRecord {
    public int index;
    public String fileName;
    public long offset;
    public long length;

    @Override
    public TransRecord clone() {
      TransRecord r = new TransRecord();
      r.index = index;
      r.fileName = fileName;
      r.offset = offset;
      r.length = length;
      return r;
    }

    /**
     * Returns true only when both offset and index are at least those of r; offset 100 at index 2
     * compared with offset 50 at index 3 gives false.
     */
    public boolean isAtOrAfter(TransRecord r) {
      if (offset < r.offset) {
        return false;
      }
      if (index < r.index) {
        return false;
      }
      return true;
    }
  }

  public interface ZipProg {
    public void onProgress(String filename, long pos, boolean isZipMode, TransRecord record, boolean success);
  }
}
