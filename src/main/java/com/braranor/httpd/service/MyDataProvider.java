/*
 * Builds thumbnail responses for images, videos and app icons and hands each to a caller-supplied
 * callback once an asynchronous load finishes. The three public load methods turn a requested path
 * into an ImageRef carrying a media id, a path, a tag and, for images, a content URI. loadImage
 * then picks a loader URI and display options by that tag and asks the shared ImageLoader
 * singleton for a bitmap. Every listener funnels into deliverThumbnail, which packs the id, the
 * path and the encoded bitmap into a BaseStreamRsp. Failed or cancelled loads are still delivered,
 * only without data, while requests dropped before a load starts never reach the callback.
 */
package com.braranor.httpd.service;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.braranor.httpd.common.utils.BitmapUtil;
import com.braranor.httpd.common.utils.CommonUtil;
import com.braranor.httpd.common.vo.BaseStreamRsp;
import com.braranor.log.ASlog;
import com.braranor.share.util.ASbitmapFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyDataProvider {
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private Context context;
    private DataProvider dataProvider;
    private int port;

    public interface ResultL {
    }

    /**
     * Callers pass one of these per request; it receives a single BaseStreamRsp for each request
     * that gets as far as the image loader.
     */
    public interface OnProcessImageThumnail{
        void onProcess(BaseStreamRsp data);
    }

    public MyDataProvider(Context context, int port) {
        this.context = context;
        this.port = port;
        dataProvider = DataProvider.create(context);
    }

    /**
     * Returns without ever calling thumbnail when path is null or when the tag, compared ignoring
     * case, matches none of the three branches.
     */
    private void loadImage(final ImageRef ref, final OnProcessImageThumnail thumbnail) {
        final String path = ref.path;
        if (path == null) return;

        if (ref.thumbnailTag.equalsIgnoreCase("app_icon")){
            String imageUri;
            if (path.endsWith(".png")) {
                imageUri = "app://" + CommonUtil.getBaseName(path);
            }else {
                imageUri = "apps://" + path;
            }

            ImageLoader.getInstance().loadImage(imageUri, ASbitmapFactory.apkDisplayOptions, new BaseImageLoadListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage!=null) {
                        ASlog.infoTagged("HttpdService","loadImage path:"+imageUri+":w:"+loadedImage.getWidth()+":h:"+loadedImage.getHeight());
                        int width = loadedImage.getWidth();
                        int height = loadedImage.getHeight();
                        int nw = loadedImage.getWidth();
                        int nh = loadedImage.getHeight();
                        ASlog.infoTagged("HttpdService","loadImage new cut:"+imageUri+":nw:"+nw+":nh:"+nh);
                    }
                    // Runs even when loadedImage is null, so the callback still gets a response
                    // whose data is left unset.
                    deliverThumbnail(ref, loadedImage, thumbnail);
                }
            });
        }else if (ref.thumbnailTag.equalsIgnoreCase("thumbnail_video")){
            // The video is found by mediaId in the external video store, not by its file path.
            String videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,ref.mediaId).toString();
            ImageLoader.getInstance().loadImage(videoUri, ASbitmapFactory.videoDisplayOptions, new BaseImageLoadListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage!=null) {
                        ASlog.infoTagged("HttpdService","loadImage path:"+imageUri+":w:"+loadedImage.getWidth()+":h:"+loadedImage.getHeight());
                        int width = loadedImage.getWidth();
                        int height = loadedImage.getHeight();
                        int nw = loadedImage.getWidth();
                        int nh = loadedImage.getHeight();
                        ASlog.infoTagged("HttpdService","loadImage new cut:"+imageUri+":nw:"+nw+":nh:"+nh);
                    }
                    deliverThumbnail(ref, loadedImage, thumbnail);
                }
            });
        }else if (ref.thumbnailTag.equalsIgnoreCase("thumbnail_image")){
            ASlog.infoTagged("HttpdService","loadImage imageRef.imageUrl:"+ref.title);
            // Image thumbnails are decoded at a 180 by 180 target size, while app icons and video
            // frames rely only on their display options.
            ImageSize imageSize = new ImageSize(180,180);

            // Loads ref.title rather than ref.path, so this branch needs title to hold a loadable
            // URI, such as the content URI built in loadImageThumbnail.
            ImageLoader.getInstance().loadImage(ref.title,imageSize,ASbitmapFactory.imageDisplayOptions, new BaseImageLoadListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage!=null) {
                        ASlog.infoTagged("HttpdService","loadImage path:"+imageUri+":w:"+loadedImage.getWidth()+":h:"+loadedImage.getHeight());
                        int width = loadedImage.getWidth();
                        int height = loadedImage.getHeight();
                        int nw = loadedImage.getWidth();
                        int nh = loadedImage.getHeight();
                        ASlog.infoTagged("HttpdService","loadImage new cut:"+imageUri+":nw:"+nw+":nh:"+nh);
                    }
                    deliverThumbnail(ref, loadedImage, thumbnail);

                }

            });
        }
    }

    /**
     * Status carries the media id and message carries the path, so the receiver can match the
     * response to its request. Icons and other thumbnails go through different encoders, and a
     * null bitmap leaves the data field untouched.
     */
    final void deliverThumbnail(final ImageRef ref, Bitmap bitmap, OnProcessImageThumnail thumbnail) {
        String path = ref.path;
        BaseStreamRsp data = new BaseStreamRsp();
        data.setStatus(ref.mediaId);
        data.setMessage(path);
        if (bitmap != null) {
            if (ref.thumbnailTag.equalsIgnoreCase("app_icon")){
                data.setData(BitmapUtil.encodeIcon(bitmap));
            }else {
                data.setData(BitmapUtil.encodeThumbnail(bitmap));
            }
        }
        // A null callback is allowed; the load still runs and its result is simply discarded.
        if (thumbnail!=null)thumbnail.onProcess(data);
    }

    /**
     * A leading "/small" prefix is removed once, after trimming, so " /small/sdcard/a.jpg" is
     * looked up as "/sdcard/a.jpg"; a path without that prefix is used untrimmed. Null or empty
     * input returns with no callback.
     */
    public void loadImageThumbnail(String filePath, OnProcessImageThumnail thumbnail) {
        if (TextUtils.isEmpty(filePath)) return;
        if (filePath.trim().startsWith("/small")){
            filePath = filePath.trim().replaceFirst("/small","");

        }

        ImageRef imageRef = new ImageRef();
        int id = dataProvider.countImages(filePath);
        imageRef.mediaId = id;
        imageRef.path = filePath;
        imageRef.title = "content://media/image/"+imageRef.mediaId;
        loadImage(imageRef, thumbnail);
    }

    public void loadVideoThumbnail(String filePath, OnProcessImageThumnail thumbnail) {
        if (TextUtils.isEmpty(filePath)) return;
        // The stripped path is both the lookup key for countVideos and the path reported back in
        // the response message.
        String realPath = CommonUtil.stripThumbnailSuffix(filePath);
        ImageRef imageRef = new ImageRef();
        int id = dataProvider.countVideos(realPath);
        imageRef.mediaId = id;
        imageRef.path = realPath;
        imageRef.thumbnailTag = "thumbnail_video";
        loadImage(imageRef,thumbnail);
    }

    /**
     * Only the path and tag are set, and loadAppIcon never sets mediaId; loadImage derives the
     * icon URI from the path alone.
     */
    public void loadAppIcon(String filePath, OnProcessImageThumnail thumbnail){
        if (TextUtils.isEmpty(filePath)) return;
        ImageRef imageRef = new ImageRef();
        imageRef.path = filePath;
        imageRef.thumbnailTag = "app_icon";
        loadImage(imageRef,thumbnail);
    }

    // Failed and cancelled loads are delivered as a completion without a bitmap
    class BaseImageLoadListener implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            // Routing failure into onLoadingComplete with a null bitmap makes each anonymous
            // listener call deliverThumbnail, so callers get a data-less response instead of
            // silence.
            onLoadingComplete(s, view, null);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            onLoadingComplete(s, view, null);
        }

        /**
         * Empty by default; the listeners in loadImage override it to do their work.
         */
        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

        }
    }
}
