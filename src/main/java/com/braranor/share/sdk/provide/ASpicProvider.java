/*
 * Reads image metadata from the Android MediaStore external image table through a lazily created
 * singleton. getImageDirListFiltered groups images by bucket and runs a second query per bucket to
 * count and size the images above minSize. It also moves camera folders ahead of the other
 * folders. getBucketImages lists one bucket's images, newest taken first, turning each row into an
 * ASpicInfo through parseImageInfo. Both use the ContentResolver taken from the application
 * context at construction, and releaseInstance empties the two maps and drops the singleton so the
 * next getInstance call builds a fresh one.
 */
package com.braranor.share.sdk.provide;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.util.ApplicationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ASpicProvider {
    /**
     * Per-image record filled from one MediaStore row by parseImageInfo; thumbnail is left null
     * and thumbnailPath repeats the file path from the _data column.
     */
    public static class ASpicInfo {
        public int id;
        public String displayName;
        public String path;
        public int size;
        public Bitmap thumbnail;
        public String thumbnailPath;
        public String dateModified;
        public String dateAdded;
        public String bucketName;
        public int width;
        public int height;
        public int orientation;
        public long dateTaken;
    }
    /**
     * Per-folder summary: count and totalSize cover only images larger than minSize, and coverPath
     * holds the path of the last such image returned by the per-bucket query.
     */
    public class ASpicGroupInfo {
        public int bucketId;
        public String bucketName;
        public String path;
        public int count;
        public long totalSize;
        public String coverPath;
    }
    private Map<Integer, List<ASpicInfo>> imagesByBucket = new HashMap();
    private Map<Integer, ASpicInfo> imagesById = new HashMap();
    public static String primaryCameraDir;
    private static ASpicProvider instance;
    private Context context;
    private ContentResolver contentResolver = null;
    /**
     * Size threshold in bytes, used in strict greater-than comparisons, so with 1 only images of
     * at least 2 bytes are counted or listed.
     */
    private int minSize = 1;
    private static String secondaryCameraDir;

    static {
        // Camera folder paths are compared case-insensitively against bucket folders. The default
        // is DCIM/Camera under the external and removable roots; it becomes plain DCIM when
        // Build.MODEL contains "m1" and a localized folder name when it contains "vivo", and both
        // model checks are case-sensitive.
        secondaryCameraDir = ASlocalInfo.getRemovableStoragePath() + "/DCIM/Camera";
        primaryCameraDir = ASlocalInfo.getExternalPath() + "/DCIM/Camera";
        String model = Build.MODEL;
        if (model.contains("m1")) {
            secondaryCameraDir = ASlocalInfo.getRemovableStoragePath() + "/DCIM";
            primaryCameraDir = ASlocalInfo.getExternalPath() + "/DCIM";
        } else if (model.contains("vivo")) {
            secondaryCameraDir = ASlocalInfo.getRemovableStoragePath() + "/相机";
            primaryCameraDir = ASlocalInfo.getExternalPath() + "/相机";
        }
    }

    /**
     * Does nothing when no instance exists.
     */
    public static void releaseInstance() {
        ASpicProvider aSpicProvider = instance;
        if (aSpicProvider == null)
            return;
        aSpicProvider.imagesByBucket.clear();
        instance.imagesById.clear();
        instance = null;
    }

    @SuppressLint("UseSparseArrays")
    private ASpicProvider(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
    }

    /**
     * Reads the cursor's current row and returns null for a null or empty cursor.
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the query
     * must include every listed column; getBucketImages passes a null projection for this.
     */
    private ASpicInfo parseImageInfo(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            String displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
            int size = cursor.getInt(cursor.getColumnIndexOrThrow("_size"));
            ASpicInfo aSpicInfo = new ASpicInfo();
            aSpicInfo.id = id;
            aSpicInfo.displayName = displayName;
            aSpicInfo.path = path;
            aSpicInfo.size = size;
            aSpicInfo.thumbnail = null;
            aSpicInfo.thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            aSpicInfo.bucketName = cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name"));
            aSpicInfo.width = cursor.getInt(cursor.getColumnIndexOrThrow("width"));
            aSpicInfo.height = cursor.getInt(cursor.getColumnIndexOrThrow("height"));
            aSpicInfo.orientation = cursor.getInt(cursor.getColumnIndexOrThrow("orientation"));
            aSpicInfo.dateAdded = cursor.getString(cursor.getColumnIndexOrThrow("date_added"));
            aSpicInfo.dateModified = cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));
            aSpicInfo.dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow("datetaken"));
            return aSpicInfo;
        }
        return null;
    }

    /**
     * Builds the singleton on first use from ApplicationHelper's context; later calls return that
     * same object until releaseInstance runs.
     */
    public static ASpicProvider getInstance() {
        if (instance == null)
            instance = new ASpicProvider(ApplicationHelper.getContext());
        return instance;
    }

    /**
     * Keeps both the primary camera folder and every other folder.
     */
    public List<ASpicGroupInfo> getImageDirList(boolean isInternal) {
        return getImageDirListFiltered(isInternal, true, true);
    }

    /**
     * Builds one entry per bucket that has at least one image larger than minSize. With
     * isInternal, folders outside ASlocalInfo.getExternalPath() are dropped. A folder matching primaryCameraDir
     * is kept only when addFirst is set, and every other folder only when isSecondary is set.
     * Errors are logged, and whatever was collected so far is returned.
     */
    public List<ASpicGroupInfo> getImageDirListFiltered(boolean isInternal, boolean addFirst, boolean isSecondary) {
        ArrayList<ASpicGroupInfo> picGroups = new ArrayList();
        Cursor cursor = null;
        List<Integer> seenIds = new ArrayList();
        boolean hasSeenId = false;
        try {
            Bundle bundle = new Bundle();
            // Grouping by bucket_id yields one row per bucket, sorted ascending (direction 0) by
            // bucket_display_name; this Bundle form of query requires API 26 or later.
            bundle.putString("android:query-arg-sql-group-by", "bucket_id");
            bundle.putStringArray("android:query-arg-sort-columns", new String[]{"bucket_display_name"});
            bundle.putInt("android:query-arg-sort-direction", 0);
            cursor = this.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, bundle, new CancellationSignal());
            if (cursor == null) {
                ASlog.debugTagged("ASpicProvider", " cursor is null");
                return picGroups;
            } else {
                ASlog.debugTagged("ASpicProvider", "cursor.count=" + cursor.getCount());
                // The do-while reads the first row before any test, and each continue below jumps
                // to cursor.moveToNext(), so skipped buckets still advance the cursor.
                cursor.moveToFirst();
                int dataColumn = cursor.getColumnIndex("_data");
                int nameColumn = cursor.getColumnIndex("bucket_display_name");
                int bucketIdColumn = cursor.getColumnIndex("bucket_id");
                String rootPath = ASlocalInfo.getExternalPath();
                do {
                    ASpicGroupInfo mediaFolder = new ASpicGroupInfo();
                    String dirPath = cursor.getString(dataColumn);
                    // Strips the file name to get the folder, e.g. /sdcard/DCIM/Camera/a.jpg
                    // becomes /sdcard/DCIM/Camera.
                    int slashIndex = dirPath.lastIndexOf('/');
                    if (slashIndex >= 0)
                        dirPath = dirPath.substring(0, slashIndex);
                    mediaFolder.path = dirPath;
                    // The internal-storage filter runs before the per-bucket count query, so
                    // excluded folders cost no extra query.
                    if (isInternal && !dirPath.startsWith(rootPath))
                        continue;
                    mediaFolder.bucketName = cursor.getString(nameColumn);
                    int bucketId = cursor.getInt(bucketIdColumn);
                    mediaFolder.bucketId = bucketId;
                    // On API 29 the same bucket may come back more than once; skip repeats.
                    if (Build.VERSION.SDK_INT == 29) {
                        // Linear scan of seenIds: hasSeenId is reset on each pass and ends true
                        // only when bucketId was already recorded.
                        Iterator<Integer> seenId = seenIds.iterator();
                        while (true) {
                            hasSeenId = false;
                            if (!seenId.hasNext())
                                break;
                            if (seenId.next().intValue() == bucketId) {
                                hasSeenId = true;
                                break;
                            }
                        }
                        if (hasSeenId)
                            continue;
                        seenIds.add(Integer.valueOf(bucketId));
                    }
                    Cursor fileCursor = null;
                    try {
                        mediaFolder.count = 0;
                        Bundle queryArgs = new Bundle();
                        queryArgs.putInt("android.content.extra.TOTAL_COUNT", Integer.MAX_VALUE);
                        // Counts only this bucket's images larger than minSize, the same filter
                        // getBucketImages applies.
                        queryArgs.putString("android:query-arg-sql-selection", "bucket_id=? and _size>?");
                        queryArgs.putStringArray("android:query-arg-sql-selection-args", new String[] { String.valueOf(bucketId), String.valueOf(this.minSize) });
                        fileCursor = this.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_size", "_data" }, queryArgs, new CancellationSignal());
                        if (fileCursor != null) {
                            ASlog.debugTagged("ASpicProvider", "bucket_id " + bucketId + ",cursor.count=" + fileCursor.getCount());
                            while (fileCursor.moveToNext()) {
                                // Adds each size read as an int into the long total. coverPath is
                                // overwritten on every row, leaving the last row's path.
                                mediaFolder.totalSize += fileCursor.getInt(0);
                                mediaFolder.coverPath = fileCursor.getString(1);
                            }
                            mediaFolder.count = fileCursor.getCount();
                        }
                    } catch (Exception exception) {
                        ASlog.errorWithThrowable("ASpicProvider", "getImageDirList failed ", exception);
                    } finally {
                        if (fileCursor != null)
                            fileCursor.close();
                    }
                    // Drops buckets with no qualifying image, and also those whose count query
                    // failed, since count stays 0.
                    if (mediaFolder.count <= 0)
                        continue;
                    // Both camera folders are inserted at index 0, so whichever is reached later
                    // ends up first. For example, if the secondary folder comes after the primary,
                    // the order becomes secondary, primary, then the rest in name order. When
                    // addFirst is false, the primary folder is dropped entirely.
                    if (mediaFolder.path.equalsIgnoreCase(primaryCameraDir)) {
                        if (addFirst)
                            picGroups.add(0, mediaFolder);
                        continue;
                    }
                    // Without isSecondary, only the primary camera folder can be returned.
                    if (isSecondary) {
                        if (mediaFolder.path.equalsIgnoreCase(secondaryCameraDir)) {
                            picGroups.add(0, mediaFolder);
                            continue;
                        }
                        picGroups.add(mediaFolder);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            ASlog.errorWithThrowable("ASpicProvider", "getImageDirList failed ", exception);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        ASlog.debugTagged("ASpicProvider", "picture_group_list:" + picGroups.size());
        return picGroups;
    }

    /**
     * Lists a bucket's images larger than minSize, newest datetaken first. Returns null when the
     * query finds no rows, and the list built so far if reading fails.
     */
    public List<ASpicInfo> getBucketImages(int bucket) {
        ArrayList<ASpicInfo> images = new ArrayList();
        Cursor cursor = null;
        int minSize = this.minSize;
        String where = " bucket_id =? and _size >?";
        String intervalS[] = new String[] {String.valueOf(bucket), String.valueOf(minSize)};
        String sortOrder = "datetaken desc";
        try {
            cursor = this.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where, intervalS, sortOrder);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ASpicInfo aSpicInfo = parseImageInfo(cursor);
                    // Repeats the query's size check on each parsed row.
                    if (aSpicInfo != null && aSpicInfo.size > this.minSize)
                        images.add(aSpicInfo);
                }
                return images;
            }
            return null;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return images;
    }
}
