/*
 * Bundles the image, video, music and app provider singletons for one context, fetched once at
 * construction, and answers per-path queries by delegating to them.
 */
package com.braranor.httpd.service;

import android.content.Context;

import com.braranor.httpd.common.providers.AppProvider;
import com.braranor.httpd.common.providers.ImageProvider;
import com.braranor.httpd.common.providers.MusicProvider;
import com.braranor.httpd.common.providers.VideoProvider;

public class DataProvider {

    private Context context;
    private ImageProvider imageProvider = null;
    private MusicProvider musicProvider = null;
    private VideoProvider videoProvider = null;
    private AppProvider appProvider = null;

    public DataProvider(Context context) {
        this.context = context;
        this.imageProvider = ImageProvider.getInstance(context);
        this.videoProvider = VideoProvider.getInstance(context);
        this.musicProvider = MusicProvider.getInstance(context);
        this.appProvider = AppProvider.getInstance(context);
    }

    public static DataProvider create(Context context) {
        return new DataProvider(context);
    }

    /**
     * Passes the path straight to the image provider's getPictureId and returns its int unchanged;
     * countVideos does the same through getVideoId.
     */
    public int countImages(String privatePath) {
        return this.imageProvider.getPictureId(privatePath);
    }

    public int countVideos(String privatePath) {
        return this.videoProvider.getVideoId(privatePath);
    }
}
