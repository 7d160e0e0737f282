/*
 * Base for upload and download tasks. Subclasses implement start, cancel, pause and resume and
 * keep their state in mTransferTaskStatus as a TransferStatus ordinal, which getStatus turns back
 * into the enum. Callbacks reach the owner through the delegate field, set directly or with
 * setDelegate.
 */
package com.dranotec.sdk.transfer;

/**
 * 数据的上传和下载的基类
 */
public abstract class TobTransferTask {
    protected int mTransferTaskStatus;
    protected TobTransferTask.TransferType mTransferType;
    public TobTransferDelegate delegate;

    public TobTransferTask() {
    }

    public abstract void start();

    public abstract void cancel();

    public abstract void pause();

    public abstract void resume();

    public TobTransferTask.TransferStatus getStatus() {
        // Status 0 (STATUS_UNKNOWN) is reported as STATUS_INIT; a stored value outside the enum's
        // range throws ArrayIndexOutOfBoundsException.
        return this.mTransferTaskStatus != 0L ? TobTransferTask.TransferStatus.values()[this.mTransferTaskStatus] : TobTransferTask
                .TransferStatus.STATUS_INIT;
    }

    public TobTransferTask.TransferType getType() {
        return this.mTransferType;
    }

    public boolean isValid() {
        // False only while the status is still 0, meaning no subclass code has set it.
        return this.mTransferTaskStatus != 0;
    }

    public TobTransferDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(TobTransferDelegate delegate) {
        this.delegate = delegate;
    }

    public void destroy() {

    }

    public static enum TransferStatus {
        STATUS_UNKNOWN,
        STATUS_INIT,
        STATUS_WAITING,
        STATUS_TRANSFERING,
        STATUS_WAITINGRETRY,
        STATUS_CANCELLD,
        STATUS_PAUSED,
        STATUS_COMPLETED,
        STATUS_ERROR,
        STATUS_DESTROYING,
        STATUS_DESTROYED;

        private TransferStatus() {
        }
    }

    public static enum TransferType {
        DOWNLOAD,
        UPLOAD,
        ALL;

        private TransferType() {
        }

        /**
         * The numbers match the ordinals, and a null type throws NullPointerException at the
         * switch.
         */
        public static int value(TobTransferTask.TransferType type) {
            switch (type) {
                case ALL:
                    return 2;
                case DOWNLOAD:
                    return 0;
                case UPLOAD:
                    return 1;
                default:
                    return -1;
            }
        }
    }
}
