/*
 * Holds the metadata header of one file in a multi-file stream and converts it to and from a
 * compact JSON object with short keys (n, p, ver, s, t, oh, dir). toJson writes only the fields
 * that are set, and parse fills absent keys with defaults. Together they round-trip every set
 * field, but null strings come back as empty strings.
 */
package com.braranor.weshare.cpnew.util;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiFileEntry {
  private String name;
  private String path;
  private String version;
  private long size;
  private long time;
  private boolean overwrite;
  private boolean directory;

  /**
   * Missing keys give "" for strings, 0 for numbers and false for flags, because a flag is true
   * only when it is stored as 1. Malformed JSON prints the stack trace and returns null, which
   * callers must handle.
   */
  public static MultiFileEntry parse(String json) {
    try {
      MultiFileEntry entry = new MultiFileEntry();
      JSONObject object = new JSONObject(json);
      entry.setName(object.optString("n"));
      entry.setPath(object.optString("p"));
      entry.setVersion(object.optString("ver"));
      entry.setSize(object.optLong("s"));
      entry.setTime(object.optLong("t"));
      entry.setOverwrite(object.optInt("oh") == 1);
      entry.setDirectory(object.optInt("dir") == 1);
      return entry;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  public String toJson() {
    JSONObject object = new JSONObject();
    try {
      if (name != null) {
        object.put("n", name);
      }
      if (path != null) {
        object.put("p", path);
      }
      if (version != null) {
        object.put("ver", version);
      }
      // Zero or negative sizes and times are left out, so parse reads them back as 0; a size of -5
      // therefore becomes 0 after a round trip.
      if (size > 0) {
        object.put("s", size);
      }
      if (time > 0) {
        object.put("t", time);
      }
      if (overwrite) {
        object.put("oh", 1);
      }
      if (directory) {
        object.put("dir", 1);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return object.toString();
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }

  public long getSize() {
    return size;
  }

  public long getTime() {
    return time;
  }

  public String getVersion() {
    return version;
  }

  public boolean isDirectory() {
    return directory;
  }

  public boolean isOverwrite() {
    return overwrite;
  }

  public void setDirectory(boolean directory) {
    this.directory = directory;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setOverwrite(boolean overwrite) {
    this.overwrite = overwrite;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public void setVersion(String version) {
    this.version = version;
  }
}
