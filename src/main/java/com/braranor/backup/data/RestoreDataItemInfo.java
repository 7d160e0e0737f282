/*
 * Builds one entry of the restore list for a data type, using the restored record count as both
 * its item count and its size and starting it unselected.
 */
package com.braranor.backup.data;

import android.content.Context;

import com.braranor.backup.composer.DataType;
import com.braranor.backup.ui.data.DataItemInfo;
import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;

public class RestoreDataItemInfo extends DataItemInfo {
  public RestoreDataItemInfo(Context context, DataType dataType, int number) {
    super(dataType);
    itemCount = number;
    dataSize = number;

    // hasError takes the result of isTypeEnabled. That method reads dataSize for settings, so this
    // line must stay after the dataSize assignment.
    hasError = isTypeEnabled(dataType);
    selected = false;
    ASlog.debugTagged("RestoreDataItemInfo", "dataType = "
        + dataType + " number = " + itemCount + " size = " + dataSize + " enable = " + hasError);
  }

  private boolean isTypeEnabled(DataType dataType) {
    boolean enable = true;
    // Settings with a size of zero or less are rejected. SMS and MMS are rejected whenever the
    // platform disallows SMS restore.
    if (dataType == DataType.SETTINGS && dataSize <= 0) return false;
    if (!ASlocalInfo.isSmsRestoreAllowed() && (dataType == DataType.SMS || dataType == DataType.MMS)) {
      enable = false;
    }
    return enable;
  }
}
