package com.braranor.httpd.common.providers;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Audio counterpart of ImageProvider and VideoProvider, held by DataProvider.
 */
public class MusicProvider {

    private static MusicProvider instance;

    private Context context = null;

    private ContentResolver resolver = null;

    private MusicProvider(Context context) {
        this.context = context;
        this.resolver = this.context.getContentResolver();
    }

    /**
     * Only the first caller's context is kept; later calls ignore their argument.
     */
    public static MusicProvider getInstance(Context context) {
        synchronized (MusicProvider.class) {
            if (instance == null) {
                instance = new MusicProvider(context);
            }
        }
        return instance;
    }
}
