/*
 * Holds an optional IFileOper listener and forwards completion or errors to it; with a null
 * listener both calls do nothing.
 */
package cn.dradaria.cloud.ali.http.request;

import cn.dradaria.cloud.ali.intf.IFileOper;

public class BaseRequest<T> {
	protected IFileOper<T> mListener;

	public BaseRequest(IFileOper<T> listener) {
		mListener = listener;
	}

	protected void onComplete(T result) {
		if (mListener != null) {
			mListener.onComplete(result);
		}
	}

	protected void onException(int errorCode, String message) {
		if (mListener != null) {
			mListener.onException(errorCode, message);
		}
	}
}
