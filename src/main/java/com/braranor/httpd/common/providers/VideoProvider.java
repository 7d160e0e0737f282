/*
 * Maps a video file path to its MediaStore video id. getVideoId matches the external video table
 * on display name, parent folder name and byte size, newest first, and returns the first row's id.
 * Unlike the image lookup, it caches nothing. One shared instance is built lazily from the first
 * Context handed to getInstance.
 */
package com.braranor.httpd.common.providers;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.braranor.log.ASlog;

import java.io.File;
import java.util.List;

public class VideoProvider {

    public class VideoInfo {

    }

    public class VideoGroupInfo {

    }

    private static VideoProvider instance;

    private Context context = null;

    private ContentResolver resolver = null;

    private List<VideoInfo> videoInfos = null;

    private List<VideoGroupInfo> videoGroups = null;

    private BitmapFactory.Options options = new BitmapFactory.Options();

    @SuppressLint("UseSparseArrays")
    private VideoProvider(Context context) {
        this.context = context;
        // Resolver taken from the first-call Context and used by every getVideoId query.
        this.resolver = this.context.getContentResolver();

        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    /**
     * Creation is guarded by the class lock, so only one instance is built; later Context
     * arguments are ignored.
     */
    public static VideoProvider getInstance(Context context) {
        synchronized (VideoProvider.class) {
            if(instance == null) {
                instance = new VideoProvider(context);
            }
        }

        return instance;
    }

    /**
     * Returns the id of the newest matching video, or -1 when nothing matches or the query fails.
     */
    public int getVideoId(String path) {
        File file = new File(path);
        String name = file.getName();
        File fileParent = file.getParentFile();
        // For a path with no parent the bucket condition compares against an empty string.
        String bucketName = fileParent != null ? fileParent.getName() : "";
        // The size argument is the file's byte count as text; a missing file reports 0.
        String size = String.format("%d", file.length());

        ASlog.log("VideoProvider", "[getVideoId] size = " + size);

        String selection = MediaStore.MediaColumns.DISPLAY_NAME + "=?" + " and "
            + MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + " =?" + " and "
            + MediaStore.MediaColumns.SIZE + " =?";
        String[] selectionArgs = new String[]{name, bucketName, size};

        Cursor cursor = null;
        try {
            cursor = this.resolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                selection,
                selectionArgs,
                MediaStore.MediaColumns.DATE_TAKEN + " desc");

            if (cursor != null && cursor.getCount() > 0) {
                // Steps onto the first row, which is the newest by DATE_TAKEN.
                cursor.moveToNext();
                int imgId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                return imgId;
            } else {
                ASlog.log("VideoProvider", "[getVideoId] cursor is null or invalid");
                return -1;
            }
        } catch (Exception ex) {
            // Logs the failure and falls through to return -1; the finally block closes the cursor
            // either way.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return -1;
    }
}
