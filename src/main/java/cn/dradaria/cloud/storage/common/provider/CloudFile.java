package cn.dradaria.cloud.storage.common.provider;

import android.database.Cursor;
import android.net.Uri;

import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.utils.CursorUtil;

/**
 * A row of StorageProvider's "files" table: a cached cloud file with its row id, parent row and scan time.
 */
public class CloudFile extends FileInfo {
    public static final String AUTHORITY = "com.talletia.cloud.storage";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/files");
    public static final String[] PROJECTION = new String[]{
            "_id", "parent", "cloud_path", "local_path", "display_name", "media_type", "date_added", "date_modified",
            "date_scan", "md5", "size", "is_dir"
    };

    public long _id;
    public long parent;
    public long dateScan;

    @Override
    public void init(Cursor c) {
        super.init(c);
        _id = CursorUtil.getLong(c, "_id");
        parent = CursorUtil.getLong(c, "parent");
        dateScan = CursorUtil.getLong(c, "date_scan");
    }
}
