/*
 * Parcelable bag of sync progress and result values passed to SyncListener callbacks across
 * processes. Everything lives in one Bundle, and that Bundle is what is written to and read from
 * the parcel.
 */
package cn.dradaria.cloud.sync.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SyncStatus implements Parcelable {
       public static String KEY_LAST_SYNC_TIME = "last_sync_time";
       public static String KEY_SYNC_PROGRESS_INFO = "sync_progress_info";
       public static int ATTACH_UPLAOD_SUCCESS = 1;
       public static int ATTACH_UPLAOD_FAIL = 2;
       public static int ATTACH_DOWNLOAD_SUCCESS = 3;
       public static int ATTACH_DOWNLOAD_FAIL = 4;
       private final Bundle data = new Bundle();

       public SyncStatus() {
       }

       /**
        * Reads the Bundle exactly as writeToParcel wrote it. CREATOR calls this on the receiving
        * side.
        */
       public SyncStatus(Parcel in) {
           data.readFromParcel(in);
       }

       @Override
       public int describeContents() {
           return 0;
       }

       /**
        * A missing key yields the default value, as with getLong.
        */
       public int getInt(String key, int defaultValue) {
           return data.getInt(key, defaultValue);
       }

       public long getLong(String key, long defaultValue) {
           return data.getLong(key, defaultValue);
       }

       /**
        * Returns this so that puts can be chained, e.g. new
        * SyncStatus().putLong(KEY_LAST_SYNC_TIME, t).putInt(key, v).
        */
       public SyncStatus putInt(String key, int value) {
           data.putInt(key, value);
           return this;
       }

    public SyncStatus putLong(String key, long value) {
           data.putLong(key, value);
        return this;
       }

       @Override
       public void writeToParcel(Parcel dest, int flags) {
           data.writeToParcel(dest, flags);
       }

       public static final Parcelable.Creator<SyncStatus> CREATOR = new Creator<SyncStatus>() {

           @Override
           public SyncStatus createFromParcel(Parcel source) {
               return new SyncStatus(source);
           }

           @Override
           public SyncStatus[] newArray(int size) {
               return new SyncStatus[size];
           }
       };

}
