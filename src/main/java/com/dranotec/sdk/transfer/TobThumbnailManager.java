/*
 * Supplies thumbnails as Bitmaps through a TobThumbnailDelegate, from a process-wide singleton. A
 * request first looks in an in-memory LruCache keyed by file path, then decodes the file on disk.
 * Only after both miss does it fetch the image, either by downloading the thumbnail URL into the
 * app cache directory or by starting a thumbnail task tracked in mTaskMap. decodeBitmapFromFile is
 * the shared decoding step; it shrinks images larger than 2200 px and stores each result in the
 * cache under its path. initCache with a nonzero byte capacity must be called first, since without
 * a cache images up to 2200 px decode to null.
 */
package com.dranotec.sdk.transfer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.dranotec.sdk.common.HexUtil;
import com.dranotec.sdk.common.MD5Util;
import com.dranotec.sdk.common.NuLog;
import com.dranotec.sdk.framework.ApiCloud;
import com.dranotec.sdk.framework.domain.file.FilesDomain;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

/**
 * 获取缩略图、原图的类
 */
public class TobThumbnailManager {
    private static final String TAG = "TobThumbnailManager";
    private static TobThumbnailManager sInstance;
    /**
     * Null until initCache gets a nonzero capacity; keys are file paths, and entries are weighed
     * by their byte count.
     */
    private LruCache<String, Bitmap> mCache;
    /**
     * Kept so cleanCache can rebuild a cache of the same size.
     */
    private int mCapacity;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized TobThumbnailManager getInstance() {
        if (sInstance == null) {
            sInstance = new TobThumbnailManager();
        }
        return sInstance;
    }

    public enum ZoomType {
        ZOOMTYPE_128,//zoom128
        ZOOMTYPE_256,
        ZOOMTYPE_512,
        ZOOMTYPE_1024,
        ZOOMTYPE_2048
    }


    public void cancelThumbnailTask(String fileId, ZoomType zoomType, boolean isVideo) {

    }

    /**
     * 获取缩略图
     *
     * @param fileId
     * @param zoomType
     * @param isVideo
     * @param delegate
     */
    public void getThumbnail(final Context context, final String fileId, final String localThumbnail, final String thumbnail, final ZoomType zoomType, final boolean isVideo,
                             final TobThumbnailDelegate delegate) {
        // thumbnail is the remote URL, and its hashed name gives the file a download will write
        // to; localThumbnail is a path expected to already hold the image.
        String localPath = getImagePath(context, thumbnail);
        NuLog.dDebug(TAG, "getThumbnail localThumbnail=" + localThumbnail + " thumbnail=" + thumbnail + " isVideo=" + isVideo + " localPath=" + localPath);
        getThumbnailOnAPIThread(localPath, fileId, localThumbnail, thumbnail, zoomType, isVideo, delegate);
    }

    private void updateLocalThumbnail(String localPath, String fileId, String thumUrl, ZoomType zoomType, boolean isVideo,
                                      TobThumbnailDelegate delegate) {
        // Downloads thumUrl into localPath; only a return of 0 counts as success.
        NuRequest request = new NuRequest(thumUrl);
        int ret = request.savePictureSync(localPath);
        if (ret == 0) {
            NuLog.dDebug(TAG, "getThumbnailOnAPIThread ret=" + ret);

            FilesDomain filesDomain = ApiCloud.INSTANCE.getDomain(FilesDomain.class);
            // Records the new local path for fileId before decoding, so it is stored even if
            // decoding then fails.
            filesDomain.updateLocalThumbnail(localPath, fileId);
            Bitmap bitmap = decodeBitmapFromFile(localPath);
            if (bitmap != null) {
                delegate.onComplete(fileId, zoomType, isVideo, bitmap);
            } else {
                // Decode failure and download failure report the same code, so the delegate cannot
                // tell them apart.
                delegate.onError(11111);
            }
        } else {
            delegate.onError(11111);
        }
    }

    private void getThumbnailOnAPIThread(final String localPath, final String fileId, final String localThumbnail, final String thumbnail,
                                         final ZoomType zoomType, final boolean isVideo, final TobThumbnailDelegate delegate) {

        // Nothing happens when delegate is null; otherwise each branch below ends by calling the
        // delegate.
        if (delegate != null) {
            NuLog.dDebug(TAG, "getThumbnailOnAPIThread localThumbnail=" + localThumbnail);
            if (localThumbnail != null) {
                if (mCache != null) {
                    // The memory cache is checked under localThumbnail, while a freshly downloaded
                    // image is cached under localPath by decodeBitmapFromFile, so a later hit here
                    // needs the caller to pass that same path as localThumbnail.
                    Bitmap bitmap = mCache.get(localThumbnail);
                    if (bitmap != null) {
                        NuLog.dDebug(TAG, "getThumbnailOnAPIThread1");
                        delegate.onComplete(fileId, zoomType, isVideo, bitmap);
                        return;
                    }
                }
                NuLog.dDebug(TAG, "getThumbnailOnAPIThread2");
                // Decoding also stores the bitmap in the cache, so the next call with this path
                // returns at the check above.
                Bitmap bitmap = decodeBitmapFromFile(localThumbnail);
                if (bitmap != null) {
                    NuLog.dDebug(TAG, "getThumbnailOnAPIThread3");
                    delegate.onComplete(fileId, zoomType, isVideo, bitmap);
                } else {
                    // A missing or undecodable local file falls back to downloading, as does a
                    // null localThumbnail below.
                    updateLocalThumbnail(localPath, fileId, thumbnail, zoomType, isVideo, delegate);
                }
            } else {
                NuLog.dDebug(TAG, "getThumbnailOnAPIThread4");
                updateLocalThumbnail(localPath, fileId, thumbnail, zoomType, isVideo, delegate);
            }
        }
    }

    /*
     * 先从缓存取缩略图，缓存没有时创建缩略图任务
     */
    private void getThumbnailOnAPIThread(String localPath, final String fileId, final ZoomType zoomType, final boolean isVideo,
                                         final TobThumbnailDelegate delegate) {
        // Task-based variant: memory cache, then the file at the cache path, then a new thumbnail
        // task whose result is read back from that path.
        if (delegate != null) {
            String zoomTypeStr = transZoomType(zoomType.ordinal());
            final String cachePath = getThumbnailCachePath(fileId, zoomTypeStr, isVideo);
            if (mCache != null) {
                Bitmap bit = mCache.get(cachePath);
                if (bit != null) {
                    delegate.onComplete(fileId, zoomType, isVideo, bit);
                    return;
                }
            }
            Bitmap bit = decodeBitmapFromFile(cachePath);
            if (bit != null) {
                delegate.onComplete(fileId, zoomType, isVideo, bit);
                return;
            }
            final long task = createThumbnailTask(localPath, fileId, zoomTypeStr, isVideo);
            // A task id of 0 means no task was created, and the delegate gets an error
            // immediately.
            if (task == 0l) {
                delegate.onError(11111);
                return;
            }
            // A second request for the same cache path overwrites the id here, which is why the
            // callbacks below remove the entry only when it still holds their own id.
            mTaskMap.put(cachePath, task);
            // Only the four terminal callbacks do anything; each forwards to the delegate, clears
            // its map entry and destroys the task, while start, pause and progress reports are
            // ignored.
            startTask(task, new TobTransferDelegate() {
                @Override
                public void onCancel() {
                    delegate.onCancel();
                    Long value = mTaskMap.get(cachePath);
                    // value is unboxed before ==, so this compares numbers, not Long references.
                    if (value != null && value == task) {
                        mTaskMap.remove(cachePath);
                    }
                    destroyThumbnailTask(task);
                }

                @Override
                public void onComplete() {
                    // The task's result is read from cachePath; decoding it also caches it in
                    // memory.
                    Bitmap bit = decodeBitmapFromFile(cachePath);
                    if (bit != null) {
                        delegate.onComplete(fileId, zoomType, isVideo, bit);
                    } else {
                        delegate.onError(50003);
                    }
                    Long value = mTaskMap.get(cachePath);
                    if (value != null && value == task) {
                        mTaskMap.remove(cachePath);
                    }
                    destroyThumbnailTask(task);
                }

                @Override
                public void onDestroy() {
                    delegate.onDestroy();
                    Long value = mTaskMap.get(cachePath);
                    if (value != null && value == task) {
                        mTaskMap.remove(cachePath);
                    }
                    destroyThumbnailTask(task);
                }

                @Override
                public void onError(int reason) {
                    delegate.onError(reason);
                    Long value = mTaskMap.get(cachePath);
                    if (value != null && value == task) {
                        mTaskMap.remove(cachePath);
                    }
                    destroyThumbnailTask(task);
                }

                @Override
                public void onPause() {

                }

                @Override
                public void onPause(long p) {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void reportSnapInfo(int progress, double speed) {

                }

                @Override
                public void reportSnapInfo(int t, long p) {

                }
            });
        }
    }

    /**
     * Names the file after the hex MD5 of the URL, so the same URL always maps to the same file in
     * the app cache directory, which is created when absent.
     */
    private String getImagePath(Context context, String url) {
        File localCache = context.getCacheDir();
        if (!localCache.exists()) {
            localCache.mkdirs();
        }

        return localCache.getAbsolutePath() + File.separator + HexUtil.encodeHexStr(MD5Util.md5(url));
    }

    /**
     * Returns null for a missing file and for a decoding exception; for images up to 2200 px it
     * also returns null whenever no cache exists.
     */
    private Bitmap decodeBitmapFromFile(String localThumbnail) {
        File file = new File(localThumbnail);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            //设置为true，只解析尺寸，不生成Bitmap
            options.inJustDecodeBounds = true;
            //解析图片
            BitmapFactory.decodeFile(localThumbnail, options);
            // For example 3000x2000 goes to optimizeBitmap, while exactly 2200x2200 is decoded at
            // full size below.
            if (options.outWidth > 2200 || options.outHeight > 2200) {//长或者宽超过2200的裁剪
                NuLog.dDebug(TAG, "decodeBitmapFromFile file outWidth: "+options.outWidth);
                NuLog.dDebug(TAG, "decodeBitmapFromFile file outHeight: "+options.outHeight);
                NuLog.dDebug(TAG, "decodeBitmapFromFile file path : "+localThumbnail);
                return optimizeBitmap(localThumbnail, 2200, 2200);
            } else {
                FileInputStream inputStream = null;
                try {
                    if (mCache == null) {
                        return null;
                    }
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inJustDecodeBounds = false;
                    inputStream = new FileInputStream(file);
                    // decodeStream returns null for an unreadable image, and LruCache.put rejects
                    // a null value with NullPointerException, which the catch below turns into a
                    // null result.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options2);
                    mCache.put(localThumbnail, bitmap);
                    return bitmap;
                } catch (Exception ex) {
                    return null;
                } finally {
                    // Close errors are ignored so they cannot replace the decoded result.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Decodes pathName subsampled so neither side exceeds desWidth by desHeight, and caches the
     * result under pathName when a cache exists; when both ratios are 1 or less, inSampleSize
     * keeps its default and the image is decoded at full size.
     */
    public Bitmap optimizeBitmap(String pathName, int desWidth, int desHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // Uses the larger ratio so both sides fit the bound. For example, 5000x3000 against 2200
        // gives ceil(2.27)=3 and ceil(1.36)=2, so inSampleSize is 3 rounded up to a power of two, 4.
        int widthRatio = (int) (Math.ceil((double) options.outWidth / desWidth));
        int heightRatio = (int) (Math.ceil((double) options.outHeight / desHeight));

        if (widthRatio > 1 || heightRatio > 1) {
            if (widthRatio > heightRatio) {
                // highestOneBit(r - 1) << 1 is the smallest power of two not below r for r of 2 or
                // more: 4 gives highestOneBit(3)=2 and then 4, and 5 gives highestOneBit(4)=4 and
                // then 8.
                options.inSampleSize = Integer.highestOneBit(widthRatio - 1) << 1;
            } else {
                options.inSampleSize = Integer.highestOneBit(heightRatio - 1) << 1;
            }
        }

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        // Only a decoded bitmap is cached; a failed decode is logged and returned as null.
        if (bitmap != null && pathName != null) {
            if (mCache != null) {
                mCache.put(pathName, bitmap);
            }
        } else if (bitmap == null) {
            NuLog.dDebug(TAG, "optimizeBitmap bitmap == null " + pathName);
        } else if (pathName == null) {
            NuLog.dDebug(TAG, "optimizeBitmap pathName == null " + pathName);
        }
        return bitmap;
    }

    private long createThumbnailTask(String localPath, String fileId, String zoomTypeStr, boolean isVideo) {
        return 0;
    }

    private void destroyThumbnailTask(long taskId) {

    }

    private void startTask(long taskId, TobTransferDelegate delegate) {

    }

    private void cancelTask(long taskId) {

    }

    private String transZoomType(int zoomType) {
        return null;
    }

    TobThumbnailManager() {

    }

    private String getThumbnailCachePath(String fileId, String zoomTypeStr, boolean isVideo) {
        return null;
    }

    /**
     * Maps each cache path to the id of its latest thumbnail task; entries leave only through that
     * task's terminal callbacks.
     */
    private HashMap<String, Long> mTaskMap = new HashMap<String, Long>();


    /**
     * Empties the cache and then, through initCache, replaces it with a new one of the stored
     * capacity. With capacity 0 the emptied cache is kept, or mCache stays null if no cache was
     * ever made.
     */
    public void cleanCache() {
        if (mCache != null) {
            mCache.evictAll();
        }
        initCache(mCapacity);
    }

    /*
     * getThumbnailFromCache    只从缓存中取得缩略图，缓存没有返回Null
     *
     * @param fileId 文件ID
     * @param zoomType 缩略图大小
     * @param isVideo 是否是Video
     *
     * @return 缩略图对象
     */
    public Bitmap getThumbnailFromCache(String localPath, String fileId, TobThumbnailManager.ZoomType zoomType, boolean isVideo) {
        // Never starts a task: after the memory cache it decodes the file at the cache path, which
        // also stores the result in memory, and returns null when both miss.
        String zoomTypeStr = transZoomType(zoomType.ordinal());
        String cachePath = getThumbnailCachePath(fileId, zoomTypeStr, isVideo);
        if (mCache != null) {
            Bitmap bit = mCache.get(cachePath);
            if (bit != null) {

                return bit;
            }
        }
        Bitmap bit = decodeBitmapFromFile(cachePath);
        if (bit != null) {

            return bit;
        }
        return null;
    }

    public void getThumbnailFromFile(String localPath, String fileId, TobThumbnailManager.ZoomType zoomType, boolean isVideo, TobThumbnailDelegate delegate) {

    }

    /*
     * getThumbnailFromFileOnAPIThread         获得缩略图文件对象
     *
     * @param fileId 文件ID
     * @param zoomType 缩略图大小
     * @param isVideo 是否是Video
     * @param delegate Progress获得指定缩略图文件后的回调接口
     */

    public void getThumbnailFromFileOnAPIThread(String localPath, final String fileId, final TobThumbnailManager.ZoomType zoomType, final boolean isVideo, final TobThumbnailDelegate delegate) {
        // Unlike the private lookup, this skips the memory and file checks and always creates a
        // new task even when a cached thumbnail exists; a null delegate does nothing.
        if (delegate != null) {
            String zoomTypeStr = transZoomType(zoomType.ordinal());
            final String cachePath = getThumbnailCachePath(fileId, zoomTypeStr, isVideo);
            final long task = createThumbnailTask(localPath, fileId, zoomTypeStr, isVideo);
            if (task == 0l) {
                delegate.onError(11111);
                return;
            }
            // Same bookkeeping as the private lookup: the latest task id wins, and callbacks clear
            // only their own entry.
            mTaskMap.put(cachePath, task);
            startTask(task, new TobTransferDelegate() {
                @Override
                public void reportSnapInfo(int progress, double speed) {

                }

                @Override
                public void onComplete() {
                    Bitmap bit = decodeBitmapFromFile(cachePath);
                    if (bit != null) {
                        delegate.onComplete(fileId, zoomType, isVideo, bit);
                    } else {
                        delegate.onError(50003);
                    }
                    Long value = mTaskMap.get(cachePath);
                    if (value != null && value == task) {
                        mTaskMap.remove(cachePath);
                    }
                    destroyThumbnailTask(task);
                }

                @Override
                public void onError(int reason) {
                    delegate.onError(reason);
                    Long value = mTaskMap.get(cachePath);
                    if (value != null && value == task) {
                        mTaskMap.remove(cachePath);
                    }
                    destroyThumbnailTask(task);
                }

                @Override
                public void onPause() {

                }

                @Override
                public void onPause(long p) {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void reportSnapInfo(int t, long p) {

                }

                @Override
                public void onCancel() {
                    delegate.onCancel();
                    Long value = mTaskMap.get(cachePath);
                    if (value != null && value == task) {
                        mTaskMap.remove(cachePath);
                    }
                    destroyThumbnailTask(task);
                }

                @Override
                public void onDestroy() {
                    delegate.onDestroy();
                    Long value = mTaskMap.get(cachePath);
                    if (value != null && value == task) {
                        mTaskMap.remove(cachePath);
                    }
                    destroyThumbnailTask(task);
                }
            });
        }
    }

    /**
     * capacity is a byte budget because sizeOf returns getByteCount; for example 8388608 holds two
     * 1024x1024 ARGB_8888 bitmaps of 4194304 bytes each. A capacity of 0 leaves any existing cache
     * in place.
     */
    public void initCache(int capacity) {
        mCapacity = capacity;
        if (capacity != 0) {
            mCache = new LruCache<String, Bitmap>(capacity) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
                                            Bitmap newValue) {
                }
            };
        }
    }
}
