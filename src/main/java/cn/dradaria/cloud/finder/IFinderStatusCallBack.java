/*
 * Completion callback; FinderMobileService registers itself through setStatusCallBack and stops on
 * onFinish.
 */
package cn.dradaria.cloud.finder;

public interface IFinderStatusCallBack {
	void onFinish();
}
