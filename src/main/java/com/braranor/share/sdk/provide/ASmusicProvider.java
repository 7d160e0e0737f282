/*
 * Reads audio entries from the MediaStore external audio table, newest modification first, into
 * ASmusicInfo objects. getMusicList keeps one list field that each call clears and refills, so a
 * list returned earlier changes on the next call.
 */
package com.braranor.share.sdk.provide;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;

import java.util.ArrayList;
import java.util.List;

public class ASmusicProvider {

    private Context context;
    private List<ASmusicInfo> musicList = null;
    private List<ASmusicInfo> musicCache = null;

    public class ASmusicInfo {
        public String path;
        public String displayName;
        public String artist;
        public int size;
    }

    public ASmusicProvider(Context context) {
        this.context = context;
    }

    /**
     * Unlike the document query, no permission check runs here; if the query throws, the error is
     * logged and an empty list is returned.
     */
    public List<ASmusicInfo> getMusicList(boolean isFilter) {
        if (musicList == null) {
            musicList = new ArrayList<ASmusicInfo>();
        } else {
            musicList.clear();
        }

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
             // A null projection fetches every column, so the later lookups by name find _DATA,
             // ARTIST and the others.
             cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.AudioColumns.DATE_MODIFIED +" DESC");
        } catch (Exception e) {
            ASlog.errorTagged(TAG, "getMusicInfoList error=" + e.toString());
            e.printStackTrace();
        }

        if (cursor == null) {
            return musicList;
        }

        while (cursor.moveToNext()) {
            ASmusicInfo info = new ASmusicInfo();

            info.path = cursor.getString(cursor.getColumnIndexOrThrow("_DATA"));

            if(info.path == null) {
                continue;
            }

            // The empty branch keeps the row: with isFilter off every path passes, and with it on
            // only paths under ASlocalInfo.getExternalPath() pass.
            if (!isFilter || info.path.startsWith(ASlocalInfo.getExternalPath())) {

            } else {
                continue;
            }

            info.displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
            info.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
            info.size = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));

            musicList.add(info);
        }

        // The cursor is closed once every row has been read, and the list is returned even when it
        // holds no entries.
        cursor.close();

        return musicList;
    }

    private static final String TAG = "ASmusicProvider";
}
