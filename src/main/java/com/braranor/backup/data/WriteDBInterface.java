package com.braranor.backup.data;

/**
 * 写入数据库监听接口.
 */
public interface WriteDBInterface {
  /**
   * 写入完成时触发.
   * @param success 是否成功
   */
  void onWriteDone(boolean success);
}
