/*
 * Holds one cloud file's path, its local copy path and its attributes. The object can be filled
 * from a database cursor, a constructor or a Parcel, and is written back to a Parcel in the same
 * field order it is read. A thumbnail comes from the local file when one can be decoded, and
 * otherwise from the given CloudStorage on a background pool.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.dradaria.cloud.storage.common.CloudStorage;
import cn.dradaria.cloud.storage.common.MediaType;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.storage.common.utils.ImageLoaderUtil;
import cn.dradaria.cloud.utils.CursorUtil;
import cn.dradaria.cloud.utils.SimpleListener;
import cn.dradaria.cloud.utils.task.NBExecutor;

public class FileInfo extends BundleObj implements Parcelable {
    // cloud disk properties
    public String   path;            // cloud position
    public String   localPath;       // local position

    // file attributes
    public String   displayName;
    /**
     * Starts as UNKNOWN so writeToParcel can call intValue on a freshly built object.
     */
    public MediaType         mediaType   = MediaType.UNKNOWN;
    public long     mTime       = 0;
    public long     cTime       = 0;
    /**
     * Stays -1 until a cursor, a Parcel or a caller sets it.
     */
    public long     size        = -1;

    public boolean  isDir       = false;    // directory
    public boolean  hasSubFolder= false;

    public String   blockList;

    public String   fsId;                   // file or folder id

    /**
     * Rebuilds instances through the private Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    /**
     * Columns are looked up by name, and is_dir counts as a directory only when it equals 1.
     * hasSubFolder and fsId are left as they were.
     */
    protected void init(Cursor c) {
        path        = CursorUtil.getString(c, "cloud_path");
        localPath   = CursorUtil.getString(c, "local_path");
        displayName = CursorUtil.getString(c, "display_name");
        mediaType = MediaType.valueOf(CursorUtil.getInt(c, "media_type"));
        cTime          = CursorUtil.getLong(c, "date_added");
        mTime          = CursorUtil.getLong(c, "date_modified");
        blockList   = CursorUtil.getString(c, "md5");
        size        = CursorUtil.getLong(c, "size");
        isDir       = CursorUtil.getInt(c, "is_dir") == 1;
    }

    public FileInfo() {
        super();
    }

    /**
     * displayName is taken from the cloud path, not the local one.
     */
    public FileInfo(String cloudPath, String localPath) {
        super();
        this.path = cloudPath;
        this.localPath = localPath;
        displayName = FileUtil.getName(cloudPath);
    }

    private FileInfo(Parcel in) {
        super();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Superclass state is read first because writeToParcel writes it first. Every read below
        // mirrors a write in the same position, so a new field must be added to both methods at
        // the same place.
        super.readFromParcel(in);
        this.path       = in.readString();
        this.localPath  = in.readString();
        this.displayName= in.readString();

        this.mediaType  = MediaType.valueOf(in.readInt());
        this.mTime      = in.readLong();
        this.cTime      = in.readLong();

        this.blockList  = in.readString();
        this.size       = in.readLong();
        // Booleans travel as ints: 1 is true and any other value is false.
        this.isDir      = in.readInt() == 1;
        this.hasSubFolder = in.readInt() == 1;

        this.fsId       = in.readString();
    }

    @Override
    public String toString() {
        return new StringBuilder(512)
                .append(super.toString())
                .append("path:").append(path)
                .append(" localPath:").append(localPath)
                .append(" displayName:").append(displayName)
                .append(" mTime:").append(mTime)
                .append(" cTime:").append(cTime)
                .append(" blockList:").append(blockList)
                .append(" size:").append(size)
                .append(" isDir:").append(isDir)
                .append(" fsId:").append(fsId)
                .append(" hasSubFolder:").append(hasSubFolder)
                .toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.path);
        dest.writeString(this.localPath);
        dest.writeString(this.displayName);

        dest.writeInt(this.mediaType.intValue());
        dest.writeLong(this.mTime);
        dest.writeLong(this.cTime);

        dest.writeString(this.blockList);
        dest.writeLong(this.size);
        dest.writeInt(this.isDir ? 1 : 0);
        dest.writeInt(this.hasSubFolder ? 1 : 0);
        dest.writeString(this.fsId);
    }


    /**
     * Decodes the local file synchronously on the caller's thread, with no cloud fallback.
     */
    public Bitmap loadLocalThumbnail(int width, int height) {
        return ImageLoaderUtil.loadFromFd(localPath, width, height);
    }

    /**
     * Returns at once and does the work on the long-task pool, so the listener is not called on
     * the caller's thread.
     */
    public void loadThumbnail(final CloudStorage storage, final int flag, final int width, final int height, final SimpleListener<ThumbnailRes> listener) {
        NBExecutor.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // A null or empty local path skips the local decode.
                if (!TextUtils.isEmpty(localPath)) {
                    bitmap = ImageLoaderUtil.loadFromFd(localPath, width, height);
                }

                // A null bitmap means either there was no local path or the decode failed. Both
                // cases ask storage for a thumbnail of the cloud path with the same flag and size.
                if (bitmap != null) {
                    ThumbnailRes res = new ThumbnailRes(0, null);
                    res.bitmap = bitmap;
                    listener.onComplete(res);

                } else {
                    storage.thumbnail(path, flag, width, height, listener);
                }
            }
        });
    }
}
