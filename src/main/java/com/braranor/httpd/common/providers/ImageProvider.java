/*
 * Maps an image file path to its MediaStore image id. getPictureId queries the external images
 * table for a row whose display name, parent folder name and byte size match the file.
 * cursorToImageInfo turns the first row into an ImageInfo, using formatDate for the timestamps.
 * Each new id is cached in imagesById under a singleton that getInstance creates from the first
 * Context passed to it.
 */
package com.braranor.httpd.common.providers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.braranor.log.ASlog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageProvider {

    /**
     * One MediaStore image row; path and data both come from the DATA column, and thumbnail is
     * always left null by cursorToImageInfo.
     */
    public class ImageInfo {
        public int id;
        public String displayName;
        public String path;
        public int size;
        public Bitmap thumbnail;
        public String data;
        public String bucketName;
        public int width;
        public int height;
        public String orientation;
        public String dateTaken;
        public String date;
    }

    public class ImageGroupInfo {

    }

    private static ImageProvider instance;

    private List<ImageGroupInfo> imageGroups = null;

    private Context context = null;

    private ContentResolver resolver = null;

    private BitmapFactory.Options options = null;

    /**
     * Cache of rows seen by getPictureId, keyed by MediaStore id; the first entry stored for an id
     * is kept.
     */
    private Map<Integer, ImageInfo> imagesById = new HashMap<>();

    private Map<Integer, List<ImageInfo>> imagesByBucket = new HashMap<>();

    private ImageProvider(Context context) {
        this.context = context;

        // The resolver comes from the Context given on the first getInstance call and serves every
        // later query.
        resolver = this.context.getContentResolver();
        options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance; the Context argument
     * matters only on that first call.
     */
    public static synchronized ImageProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ImageProvider(context);
        }

        return instance;
    }

    /**
     * Parses epoch milliseconds and formats them in the default time zone; null or non-numeric
     * input (for example a missing DATE_TAKEN) ends in the catch and yields an empty string.
     */
    private String formatDate(String dateMillis, String format) {
        try {
            long millis = Long.parseLong(dateMillis);
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            return dateFormat.format(new Date(millis));
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Reads the cursor's current row, so the caller must already have moved onto a row; an empty
     * or null cursor gives null.
     */
    private ImageInfo cursorToImageInfo(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
            imageInfo.displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
            imageInfo.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
            imageInfo.size = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));
            imageInfo.thumbnail = null;
            imageInfo.data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
            imageInfo.bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
            imageInfo.width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH));
            imageInfo.height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT));
            // Orientation is read as an int and kept as text, so 90 degrees becomes "90".
            imageInfo.orientation = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION)));
            // The same DATE_TAKEN value is formatted twice: here with the time, and on the next
            // line as the day only.
            imageInfo.dateTaken = formatDate(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)), "yyyy-MM-dd HH:mm:ss");
            imageInfo.date = formatDate(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)), "yyyy-MM-dd");
            return imageInfo;
        }

        return null;
    }

    /**
     * Returns the MediaStore id, or -1 when no row matches or the query throws.
     */
    public int getPictureId(String path) {
        File file = new File(path);
        String name = file.getName();
        File fileParent = file.getParentFile();
        // A file at the filesystem root has no parent, so the bucket is matched against an empty
        // string.
        String bucketName = fileParent != null ? fileParent.getName() : "";
        // File.length() is 0 for a missing file, so such a path can only match rows recorded with
        // size 0.
        String size = String.format("%d", file.length());

        ASlog.log("ImageProvider", "[getPictureId] size = " + size);

        // All three values go in as bound "?" arguments rather than being spliced into the SQL
        // text.
        String selection = MediaStore.MediaColumns.DISPLAY_NAME + "=?" + " and "
            + MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + " =?" + " and "
            + MediaStore.MediaColumns.SIZE + " =?";
        String[] selectionArgs = new String[]{name, bucketName, size};

        Cursor cursor = null;
        try {
            // Sorting by DATE_TAKEN descending makes the newest of several identical matches the
            // one returned.
            cursor = this.resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                selection,
                selectionArgs,
                MediaStore.MediaColumns.DATE_TAKEN + " desc");

            if (cursor != null && cursor.getCount() > 0) {
                // Moves from before the first row onto the first row, which cursorToImageInfo
                // requires.
                cursor.moveToNext();
                ImageInfo imageInfo = cursorToImageInfo(cursor);

                if (imageInfo != null) {
                    if (!this.imagesById.containsKey(imageInfo.id)) {
                        this.imagesById.put(imageInfo.id, imageInfo);
                    }
                    return imageInfo.id;
                }

                // Reached only if cursorToImageInfo returns null, which the count check above
                // already rules out.
                return -1;
            } else {
                ASlog.log("ImageProvider", "[getPictureId] cursor is null or invalid");
                return -1;
            }
        } catch (Exception ex) {
            // After the stack trace, control falls through to the final return of -1; finally
            // still closes the cursor.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return -1;
    }

}
