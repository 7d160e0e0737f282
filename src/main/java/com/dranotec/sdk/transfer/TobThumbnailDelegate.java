/*
 * Receives the outcome of a thumbnail request: the bitmap with its request parameters, an error
 * code, cancellation or destruction.
 */
package com.dranotec.sdk.transfer;

import android.graphics.Bitmap;

public interface TobThumbnailDelegate {
    public void onComplete(String fileId, TobThumbnailManager.ZoomType zoomType, boolean isVideo, Bitmap bitmap);

    public void onDestroy();

    public void onError(int errorCode);

    public void onCancel();
}
