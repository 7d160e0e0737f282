/*
 * Lists the device's videos from the MediaStore external video table through a singleton created
 * on the first getInstance call. The constructor captures the ContentResolver, decodes a default
 * video icon and sets ARGB_8888 decode options. getVideoList turns each row into an ASVideoInfo,
 * using formatDuration to render the duration column as clock text and formatting date_added as a
 * date string. releaseInstance empties the cached list and drops the singleton.
 */
package com.braranor.share.sdk.provide;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import com.braranor.base.R;
import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.util.ApplicationHelper;

import java.util.ArrayList;
import java.util.List;

public class ASvideoProvider {
    private static ASvideoProvider instance = null;
    private Context context = null;
    private ContentResolver contentResolver = null;
    private List<ASVideoInfo> videoList = null;
    private List<ASVideoInfo> pendingVideos = null;
    private List<ASVideoInfo> otherVideos = null;
    private Bitmap defaultThumbnail = null;
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private static String secondaryCameraDir = ASlocalInfo.getRemovableStoragePath() + "/DCIM/Camera";
    private static String primaryCameraDir = ASlocalInfo.getExternalPath() + "/DCIM/Camera";

    /**
     * One video row; thumbnailPath and thumbnail are private and are set to null by getVideoList.
     */
    public class ASVideoInfo {
        public int id;
        public String displayName;
        public String path;
        public String duration;
        public String dateAdded;
        public String mimeType;
        public long size;
        private String thumbnailPath;
        private Bitmap thumbnail;
    }

    @SuppressLint("UseSparseArrays")
    private ASvideoProvider(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        int id = R.drawable.zas_icon_video;
        defaultThumbnail = BitmapFactory.decodeResource(this.context.getResources(), id);
        decodeOptions.inDither = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    /**
     * Clears the shared list before dropping the singleton, so a list returned earlier by
     * getVideoList is emptied as well.
     */
    public static void releaseInstance() {
        if (instance == null) {
            return;
        }
        if (instance.videoList != null) {
            instance.videoList.clear();
        }
        instance = null;
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls build a single instance.
     */
    public static ASvideoProvider getInstance() {
        synchronized (ASvideoProvider.class) {
            if (instance == null) {
                instance = new ASvideoProvider(ApplicationHelper.getContext());
            }
        }
        return instance;
    }

    /**
     * Splits milliseconds into hours, minutes and whole seconds, each padded to two digits, and
     * omits hours when zero. For example, 3,725,000 ms gives 1 h, 2 min, 5 s, so "01:02:05", while
     * 65,000 ms gives "01:05". Leftover milliseconds are dropped.
     */
    private String formatDuration(long duration) {
        long hours = duration / 3600000L;
        duration -= 3600000L * hours;
        long minutes = duration / 60000L;
        duration = (duration - (60000L * minutes)) / 1000L;
        String output = "";
        if (hours > 0L && hours < 10L) {
            output = "0" + String.valueOf(hours) + ":";
        } else if (hours >= 10L) {
            output = String.valueOf(hours) + ":";
        }

        if (minutes < 10L) {
            output += "0" + String.valueOf(minutes) + ":";
        } else if (minutes >= 10L) {
            output += String.valueOf(minutes) + ":";
        }

        if (duration < 10L) {
            output += "0" + String.valueOf(duration);
        } else {
            output += String.valueOf(duration);
        }

        return output;
    }

    /**
     * Returns the same list object on every call, cleared and refilled each time, so a caller's
     * earlier result changes too. Videos are ordered by newest modification first. With
     * restrictToInternal, paths outside ASlocalInfo.getExternalPath() are skipped. On error, the rows added so
     * far are returned.
     */
    public synchronized List<ASVideoInfo> getVideoList(boolean restrictToInternal) {
        if (videoList == null) {
            videoList = new ArrayList();
        } else {
            videoList.clear();
        }

        String sortOrder;
        Cursor cursor = null;
        try {
            sortOrder = "date_modified DESC";
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
            if (cursor == null) {
                return videoList;
            }

            while (cursor.moveToNext()) {
                ASVideoInfo videoInfo = new ASVideoInfo();
                videoInfo.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                videoInfo.path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                // The path is read before the other columns, so filtered rows skip the remaining
                // column reads.
                if (restrictToInternal && !videoInfo.path.startsWith(ASlocalInfo.getExternalPath())) {
                    continue;
                }

                videoInfo.displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                String videoDuration = formatDuration(cursor.getLong(cursor.getColumnIndex("duration")));
                videoInfo.duration = videoDuration;
                // date_added is stored in seconds, so it is multiplied by 1000 for DateFormat; the
                // kk pattern gives the hour of day in the range 1 to 24.
                videoInfo.dateAdded = DateFormat.format("yyyy-MM-dd kk:mm:ss", cursor.getLong(cursor.getColumnIndex("date_added")) * 1000L).toString();
                videoInfo.size = cursor.getLong(cursor.getColumnIndex("_size"));
                videoInfo.mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
                videoInfo.thumbnailPath = null;
                videoInfo.thumbnail = null;
                videoList.add(videoInfo);
            }

            return videoList;
        } catch (Exception exception) {
            ASlog.errorTagged("ASvideoProvider", "getVideoInfoList error=" + exception.toString());
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoList;
    }
}
