/*
 * Turns transfer-SDK thumbnail callbacks into SimpleListener calls. A finished thumbnail is
 * wrapped in a ThumbnailRes with code 0 and its bitmap. An error passes its code and message from
 * ALiErrorUtil. Private helpers scale a bitmap to fit a square whose side depends on the zoom
 * type.
 */
package cn.dradaria.cloud.ali.task;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import cn.dradaria.cloud.ali.util.ALiErrorUtil;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SimpleListener;

import com.dranotec.sdk.transfer.TobThumbnailDelegate;
import com.dranotec.sdk.transfer.TobThumbnailManager;

public class ALiThumbnailTask implements TobThumbnailDelegate {
    private static final String TAG = "nubiaCloud_ALi_thumbnail";
    private SimpleListener<ThumbnailRes> mListener;

    public ALiThumbnailTask(SimpleListener<ThumbnailRes> listener) {
        this.mListener = listener;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onComplete(final String filePath, final TobThumbnailManager.ZoomType zoomType, boolean flag, final Bitmap bitmap) {
        LogUtil.d(TAG," ALiThumbnailTask onComplete");
        ThumbnailRes res =new ThumbnailRes(0,"");
        res.bitmap = bitmap;
        if(null != mListener){
            mListener.onComplete(res);
        }
    }

    @Override
    public void onError(int error) {
        LogUtil.d_tag(TAG," ALiThumbnailTask error is " + error);
        mListener.onException(error,ALiErrorUtil.getErrorMessage(error));
    }

    /**
     * Takes the smaller of the two axis factors, so the image fits in the square and keeps its
     * aspect ratio; smaller images are enlarged. With ZOOMTYPE_256, a 1000x500 image gives factors
     * 0.256 and 0.512, so it scales by 0.256 to 256x128. A null input returns null.
     */
    private Bitmap scaleImg(Bitmap bm, TobThumbnailManager.ZoomType zoomType) {
        if (bm == null) {
            return null;
        }
        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix matrix = new Matrix();
        float scaleX = getZoomPix(zoomType)/(float)width;
        float scaleY = getZoomPix(zoomType)/(float)height;
        float scale = scaleX > scaleY ? scaleY : scaleX;
        matrix.postScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        int resultWidth = 0;
        int resultHeight = 0;
        if (result != null) {
            resultWidth = result.getWidth();
            resultHeight = result.getHeight();
        }
        LogUtil.d_tag(TAG, "ALiThumbnailTask scaleImg() origin Bitmap:{" + width + "," +height + "}," +
                "scaled Bitmap{" + resultWidth + "," + resultHeight + "}");
        return result;
    }

    /**
     * Maps each known zoom type to its side length in pixels; any other value, including null,
     * gets 256.
     */
    private int getZoomPix(TobThumbnailManager.ZoomType zoomType) {
        if (TobThumbnailManager.ZoomType.ZOOMTYPE_128 == zoomType) {
            return 128;
        }
        if (TobThumbnailManager.ZoomType.ZOOMTYPE_256 == zoomType) {
            return 256;
        }
        if (TobThumbnailManager.ZoomType.ZOOMTYPE_512 == zoomType) {
            return 512;
        }
        if (TobThumbnailManager.ZoomType.ZOOMTYPE_1024 == zoomType) {
            return 1024;
        }
        if (TobThumbnailManager.ZoomType.ZOOMTYPE_2048 == zoomType) {
            return 2048;
        }
        return 256;
    }
}
