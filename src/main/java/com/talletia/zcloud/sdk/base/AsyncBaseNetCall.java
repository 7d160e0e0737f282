/*
 * Turns the outcome of a queued network call into a listener callback on the main thread. Each
 * overridden hook (failure, success or HTTP error) posts a message to a Handler on the main
 * looper, whose handleMessage then calls onSuccess or onError. A BaseResp result is checked first:
 * errCode 0 delivers its data and any other errCode becomes an error.
 */
package com.talletia.zcloud.sdk.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talletia.zcloud.sdk.IGeneralListener;
import com.talletia.zcloud.sdk.request.AsyncNetCall;

/**
 * 将结果数据（如果成功）解出，再返回给listener
 */
public class AsyncBaseNetCall<T> extends AsyncNetCall<T> {

    /**
     * Raw type, so the value given to onSuccess is not checked against the listener's type
     * argument. It must be non-null, because handleMessage calls it unconditionally.
     */
    protected IGeneralListener listener;

    public AsyncBaseNetCall(Context context, IGeneralListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onFailure(Exception e) {
        logger.logErrorWithException("onNetError", e);
        // Exceptions map to code -1 with the exception's message, which may be null.
        handler.sendMessage(handler.obtainMessage(errorWhat, new ErrorInfo(-1, e.getMessage())));
    }

    @Override
    public void onSuccess(T value) {
        // A null body counts as an error, with code -1 and an empty message.
        if (value == null) {
            handler.sendMessage(handler.obtainMessage(errorWhat, new ErrorInfo(-1, "")));
            return;
        }
        boolean isFit = false;
        // A BaseResp with errCode 0 and data cfg gives onSuccess(cfg), even when cfg is null.
        // errCode 5 with desc "bad" gives onError(5, "bad"). A non-BaseResp value is passed on
        // unchanged.
        if (value instanceof BaseResp) {
            BaseResp json = (BaseResp) value;
            if (json.getErrCode() != 0) {
                logger.logError("AsyncBaseNetCall ret fail, ret:" + value.toString());
                handler.sendMessage(handler.obtainMessage(errorWhat, new ErrorInfo(json.getErrCode(), json.getDesc())));
                return;
            } else {
                isFit = true;
            }
        }
        logger.logInfo("AsyncBaseNetCall ret fail, ret:{}" + value.toString());
        handler.sendMessage(handler.obtainMessage(successWhat, isFit ? ((BaseResp) value).getData() : value));
    }

    @Override
    public void onHttpError(int httpCode) {
        // The HTTP status becomes the error code, with an empty message.
        handler.sendMessage(handler.obtainMessage(errorWhat, new ErrorInfo(httpCode, "")));
    }

    /**
     * Carries code and message through Message.obj to the main thread.
     */
    private static class ErrorInfo {
        public ErrorInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int code;
        public String message;
    }

    /**
     * Kept final with constant values so that they can serve as case labels in handleMessage.
     */
    private final int successWhat = 1;

    private final int errorWhat = 2;

    /**
     * Bound to the main looper, so listener methods run on the main thread whichever thread
     * reported the result.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case successWhat:
                    listener.onSuccess(msg.obj);
                    break;
                case errorWhat:
                    ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                    listener.onError(errorInfo.code, errorInfo.message);
                    break;
            }
        }
    };
}
