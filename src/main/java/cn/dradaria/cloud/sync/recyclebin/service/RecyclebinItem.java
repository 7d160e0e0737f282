/*
 * Carries one recycle-bin entry across a Parcel: its sync type, delete time, file size and a JSON
 * payload. The Creator reads the fields back in exactly the order writeToParcel writes them, so
 * the two sides must change together.
 */
package cn.dradaria.cloud.sync.recyclebin.service;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.utils.ParcelableJson;

public class RecyclebinItem implements Parcelable {

    public static final Parcelable.Creator<RecyclebinItem> CREATOR = new Creator<RecyclebinItem>() {

        @Override
        public RecyclebinItem createFromParcel(Parcel source) {
            RecyclebinItem item = new RecyclebinItem();
            // The sync type travels as its int value and is rebuilt with valueOf; the JSON payload
            // is read last by its own Creator, matching the write side.
            item.syncType = SyncType.valueOf(source.readInt());
            item.deleteTime = source.readLong();
            item.fileSize = source.readLong();
            item.json = ParcelableJson.CREATOR.createFromParcel(source);
            return item;
        }

        @Override
        public RecyclebinItem[] newArray(int size) {
            return new RecyclebinItem[size];
        }

    };

    private SyncType syncType;
    private long deleteTime;
    private long fileSize;
    private ParcelableJson json;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror createFromParcel: int, long, long, then the JSON payload.
        dest.writeInt(syncType.intValue());
        dest.writeLong(deleteTime);
        dest.writeLong(fileSize);
        json.writeToParcel(dest, flags);
    };

}
