/*
 * Performs startup setup in two parts. initImageCache configures the global Universal Image Loader
 * instance with memory and disk caches. createShareFolders builds the WeShare folder tree under
 * the base directory and tells the media scanner about any folders it newly made. Each method
 * guards against repeat work: initImageCache returns once the loader is initialised, and
 * createShareFolders keeps a static flag that is set only after a run reaches its end.
 */
package com.braranor.weshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.util.UriHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FastBoot {
    /**
     * Set only at the end of createShareFolders. An early return on a missing base directory
     * leaves it false, so a later call tries again.
     */
    private static boolean initialized = false;

    public static void initImageCache(Context context) {
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        // The loader keeps this context globally, so the application context is used instead of
        // the caller's.
        context = context.getApplicationContext();

        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "WeShare/ImageCache");

        LruDiskCache diskCache = null;
        try {
            // The disk cache is 50 * 1024 * 1024 = 52,428,800 bytes under WeShare/ImageCache, with
            // MD5-hashed file names. Images are stored as PNG at quality 100.
            diskCache = new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
            diskCache.setCompressQuality(100);
            diskCache.setCompressFormat(Bitmap.CompressFormat.PNG);
        } catch (IOException e) {
            // Falls back to the library's default size-limited disk cache.
        }
        // Memory-cached images are decoded to at most 300x300, within a 20 MiB LRU cache. LIFO
        // loads the most recently requested image first. The downloader uses a 20 s connect
        // timeout and a 30 s read timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.
                Builder(context)
                .memoryCacheExtraOptions(300, 300)
                .threadPoolSize(10)
                .threadPriority(4)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new LruMemoryCache(20 * 1024 * 1024))
                .memoryCacheSize(20 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(diskCache)
                .imageDownloader(new BaseImageDownloader(context, 20 * 1000, 30 * 1000))
                .build();
        ImageLoader.getInstance().init(config);
    }


    /**
     * create weshare base folder and internal folder
     *
     * @param c context used to notify the media scanner
     * @return false if create base folder error.
     */
    public static synchronized boolean createShareFolders(Context c) {
        if (initialized) {
            return true;
        }
        // A null base directory fails the method without setting initialized.
        String weshareBaseFolder = ASlocalInfo.getWeShareDir();
        if (weshareBaseFolder == null) {
            return false;
        }
        File fbase = new File(weshareBaseFolder);
        // Existence is rechecked after mkdirs, so success depends on the directory being present,
        // not on mkdirs' return value.
        if (!fbase.exists()) {
            fbase.mkdirs();
            if (!fbase.exists()) {
                return false;
            }
        }
        String[] folders = {"folder/", "cp/", "trans/"};
        String baseName = ".WeShare";
        List<String> willscans = new ArrayList<String>();
        for (String sf : folders) {
            // Paths are joined by plain concatenation, so the base path must end with a separator.
            // For example, /sdcard/WeShare/ plus folder/ gives /sdcard/WeShare/folder/.WeShare.
            String fs = weshareBaseFolder + sf + baseName;
            File f = new File(fs);
            // Only folders created during this call are broadcast and queued for scanning. A
            // failed mkdirs here is ignored and does not fail the method.
            if (!f.exists()) {
                boolean ret = f.mkdirs();
                if (ret) {
                    willscans.add(fs);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = UriHelper.getUriForFile(c, f);
                    intent.setData(uri);
                    c.sendBroadcast(intent);
                }
            }
        }

        // Newly created folders are also passed to one MediaScannerConnection scan, with no MIME
        // types and no callback.
        if (willscans.size() > 0) {
            String[] toScanPaths = new String[willscans.size()];
            willscans.toArray(toScanPaths);
            MediaScannerConnection.scanFile(c, toScanPaths, null, null);
        }
        initialized = true;
        return true;
    }
}
