/*
 * Adapts a SimpleListener to the IFileOper callbacks, passing each result or error code and
 * message straight on, and dropping them when it was built with a null listener.
 */
package cn.dradaria.cloud.ali.intf;

import cn.dradaria.cloud.utils.SimpleListener;

public class FileOperImpl<T> implements IFileOper<T> {
    private SimpleListener<T> mListener;

    public FileOperImpl(SimpleListener<T> listener) {
        mListener = listener;
    }

    @Override
    public void onComplete(T res) {
        if (mListener != null) {
            mListener.onComplete(res);
        }
    }

    @Override
    public void onException(int err, String errMsg) {
        if (mListener != null) {
            mListener.onException(err, errMsg);
        }
    }
}
