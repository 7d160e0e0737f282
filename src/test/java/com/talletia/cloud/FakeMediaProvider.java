package com.talletia.cloud;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Test fake of the media store ("media"): the images it is given, one bucket, whatever the query asks. */
public class FakeMediaProvider extends ContentProvider {
    public static final List<File> IMAGES = new ArrayList<>();
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "_size", "bucket_display_name", "bucket_id",
            "width", "height", "orientation", "date_added", "date_modified", "datetaken", "mime_type", "title"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        return query(uri, projection, null, null, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPath().contains("images")) {
            return new MatrixCursor(projection != null ? projection : COLUMNS);
        }
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        int id = 1;
        for (File image : IMAGES) {
            List<Object> row = new ArrayList<>();
            for (String column : columns) {
                switch (column) {
                    case "_id": row.add(id); break;
                    case "_data": row.add(image.getAbsolutePath()); break;
                    case "_display_name": case "title": row.add(image.getName()); break;
                    case "_size": row.add(image.length()); break;
                    case "bucket_display_name": row.add(image.getParentFile().getName()); break;
                    case "bucket_id": row.add(1); break;
                    case "date_added": case "date_modified": row.add(String.valueOf(image.lastModified() / 1000)); break;
                    case "datetaken": row.add(image.lastModified()); break;
                    case "mime_type": row.add("image/jpeg"); break;
                    default: row.add(0);
                }
            }
            cursor.addRow(row);
            id++;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
