/*
 * Turns each reporter event into an android.os.Message and posts it to the Handler given at
 * construction. The what field names the event (0 begin, 1 completed, 2 progress, 3 result, 4 end,
 * 11 failed), and arg1, arg2 and obj carry that event's numbers or text, so the receiver must use
 * the same codes.
 */
package com.braranor.backup.reporter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braranor.backup.composer.Composer;

import java.util.Objects;

public class ProgressReporter implements IProgressReporter {

    private Handler mHandler;

    public ProgressReporter(Handler handler) {
        mHandler = handler;
        // A null handler is rejected here with NullPointerException.
        Objects.requireNonNull(handler);
    }

    @Override
    public void notifyEnd() {
        Message msg = new Message();
        msg.what = 4;
        if (null != mHandler)
            mHandler.sendMessage(msg);
    }

    @Override
    public void notifyBegin(Composer composer) {
        Message msg = new Message();
        msg.what = 0;
        // arg1 is the DataType ordinal, so the receiver must map it back using the same enum
        // order; at begin, arg2 carries the error count rather than the progress.
        msg.arg1 = composer.getDataType().ordinal();
        msg.arg2 = composer.getErrorCount();
        if (null != mHandler)
            mHandler.sendMessage(msg);
    }

    @Override
    public void notifyProgress(int count, int errorCount) {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = count;
        msg.arg2 = errorCount;
        if (null != mHandler)
            mHandler.sendMessage(msg);
    }

    @Override
    public void notifyCompleted(Composer composer, Bundle data) {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = composer.getDataType().ordinal();
        msg.arg2 = composer.getProgress();
        // obj carries the composer's extra, and the Bundle is attached only when it is non-null.
        msg.obj = composer.getExtra();

        if (null != data)
            msg.setData(data);

        if (null != mHandler)
            mHandler.sendMessage(msg);
    }

    @Override
    public void notifyFailed(Composer composer, String msg) {
        Message ms = new Message();
        ms.what = 11;
        ms.arg1 = composer.getDataType().ordinal();
        ms.arg2 = composer.getProgress();
        // The failure text travels in obj, where a completion puts the composer's extra instead.
        ms.obj = msg;

        if (null != mHandler)
            mHandler.sendMessage(ms);
    }

    @Override
    public void notifyResult(int result) {
        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = result;
        if (null != mHandler)
            mHandler.sendMessage(msg);
    }

    @Override
    public void notifySuccess(Composer composer) {
        // A success is sent as a completion with no Bundle, so a receiver cannot tell the two
        // apart by the what code.
        notifyCompleted(composer, null);
    }
}
