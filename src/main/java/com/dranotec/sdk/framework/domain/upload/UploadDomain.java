/*
 * Declares the upload entry points: one file or a list, each described by a TransferFileInfo.
 */
package com.dranotec.sdk.framework.domain.upload;

import com.dranotec.sdk.bean.transfer.TransferFileInfo;
import com.dranotec.sdk.framework.domain.BaseDomain;

import java.util.List;

public interface UploadDomain extends BaseDomain {
    void uploadFile(TransferFileInfo fileInfo);

    void batchUploadFiles(List<TransferFileInfo> files);
}
