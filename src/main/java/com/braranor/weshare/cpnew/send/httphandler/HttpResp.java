/*
 * Carries the status code and optional item that CpCheckHandler serializes, with only @Expose
 * fields written.
 */
package com.braranor.weshare.cpnew.send.httphandler;

import com.google.gson.annotations.Expose;
import com.braranor.weshare.cpnew.CpItem;

public class HttpResp {
  // Gson 按字段名序列化，字段名即 JSON 键
  @Expose
  private int a;

  public int getCode() {
    return a;
  }

  public CpItem getItem() {
    return b;
  }

  public void setCode(int code) {
    this.a = code;
  }

  public void setItem(CpItem item) {
    this.b = item;
  }

  @Expose
  private CpItem b;

}
