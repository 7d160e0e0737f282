/*
 * Declares pause, remove and restart operations on a single transfer task, typed as an IInterface.
 */
package cn.dradaria.cloud.storage.ui;

import android.os.IInterface;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;

public interface ITransferWork extends IInterface {

    void pauseTask(FileTransferTask fileTask);

    void removeTask(FileTransferTask fileTask);

    void restartTask(FileTransferTask fileTask);
}
