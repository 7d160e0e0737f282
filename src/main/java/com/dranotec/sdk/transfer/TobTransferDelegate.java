/*
 * Callbacks a transfer task reports to its owner: start, pause, cancel, destroy, progress as speed
 * or size, an error code, or completion.
 */
package com.dranotec.sdk.transfer;

public interface TobTransferDelegate {
    public void onStart();
    public void onPause();
    public void onCancel();
    public void onDestroy();
    public void reportSnapInfo(int progress, double speed);
    public void reportSnapInfo(int progress, long size);
    public void onPause(long value);
    public void onError(int errorCode);
    public void onComplete();
}
