/*
 * Exposes server records through the ClosableEnumeration binder stub by delegating every call to a
 * SyncDataIterator. The constructor picks the backing iterator: empty, an in-memory JSON array
 * with or without context and type, or a zip file. getNext and close are synchronized on this
 * object, so batch reads and closing do not interleave.
 */
package cn.dradaria.cloud.sync.framework;

import android.content.Context;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.common.ClosableEnumeration;
import cn.dradaria.cloud.sync.common.SyncDataIterator;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.io.File;
import java.util.List;

import org.json.JSONArray;

public class ServerData extends ClosableEnumeration.Stub {

    private final SyncDataIterator<ParcelableJson> syncData;

    public ServerData() {
        syncData = new JsonArraySyncData();
    }

    public ServerData(Context context, JSONArray dataArray, SyncType type) {
        syncData = new JsonArraySyncData(context, dataArray, type);
    }

    public ServerData(JSONArray dataArray) {
        syncData = new JsonArraySyncData(dataArray);
    }

    public ServerData(Context context, File zipFile, SyncType type) {
        syncData = new FileSyncData(context, zipFile, type);
    }

    @Override
    public long getCount() {
        return syncData.getCount();
    }

    @Override
    public synchronized List<ParcelableJson> getNext(int sz) {
        return syncData.getNext(sz);
    }

    @Override
    public boolean hasNext() {
        return syncData.hasNext();
    }

    @Override
    public synchronized void close() {
        syncData.close();
    }

}
