/*
 * Starts uploads without blocking the caller. Each TransferFileInfo becomes a FileUploadEntity,
 * wrapped in a FileUploadThread and handed to the executor from ApiCloud.INSTANCE, whose threads
 * run the transfer.
 */
package com.dranotec.sdk.framework.domain.upload.impl;

import com.dranotec.sdk.bean.transfer.TransferFileInfo;
import com.dranotec.sdk.framework.ApiCloud;
import com.dranotec.sdk.framework.domain.upload.UploadDomain;
import com.dranotec.sdk.framework.domain.upload.thread.FileUploadThread;
import com.dranotec.sdk.framework.entity.FileUploadEntity;
import com.dranotec.sdk.repository.ido.Block;

import java.util.List;

public class UploadDomainImpl implements UploadDomain {

    private void record(String transferId,int count,String localPath,long totalSize,long currentSize,String driverId) {
        try {
            Block block = new Block();
            block.setTransferId(transferId);
            block.setCount(count);
            block.setCurrentSize(totalSize);
            block.setDriverId(driverId);
            block.setLocalPath(localPath);
            block.setTotalSize(totalSize);
            block.setCurrentSize(currentSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void batchUploadFiles(List<TransferFileInfo> files) {
        FileUploadEntity<TransferFileInfo> uploadEntity;
        for (TransferFileInfo fileInfo : files) {
            // Building the entity already runs its init, so the block lookup or save happens on
            // the calling thread before the task is queued. Each file gets its own entity and
            // task, and an empty list queues nothing.
            uploadEntity = new FileUploadEntity<>(fileInfo);
            ApiCloud.INSTANCE.executor().execute(new FileUploadThread(uploadEntity));
        }
    }

    @Override
    public void uploadFile(TransferFileInfo fileInfo) {
        FileUploadEntity<TransferFileInfo> uploadEntity = new FileUploadEntity<>(fileInfo);
        ApiCloud.INSTANCE.executor().execute(new FileUploadThread(uploadEntity));
    }
}
