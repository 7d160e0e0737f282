package cn.dradaria.cloud.sync.common;

import android.os.RemoteException;

import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * ISyncStorage server for a module that works with typed items: dirty items go out as their JSON,
 * server items, id maps and attachment infos come in through the given creators.
 */
public abstract class AbsCloudSyncAdapter<T extends SyncItem> extends ISyncStorage.Stub {

    private final Jsonable.Creator<T> creator;

    public AbsCloudSyncAdapter(Jsonable.Creator<T> creator) {
        this.creator = creator;
    }

    public abstract SyncDataIterator<T> onQueryDirtyData();

    public abstract void onSyncComplete(long latestSyncVersion, SyncDataIterator<IDMap> syncFeedback);

    public abstract void onUpdateData(long newLatestSyncVersion, SyncDataIterator<T> newData);

    public abstract SyncDataIterator<AttachmentInfo> onUpdateAttachment(SyncDataIterator<AttachmentInfo> attachments);

    @Override
    public ClosableEnumeration getDirtyData() throws RemoteException {
        SyncDataIterator<T> dirty = onQueryDirtyData();
        return dirty != null ? new LocalEnumeration<>(dirty) : null;
    }

    @Override
    public void onPushComplete(long version, ClosableEnumeration ids) throws RemoteException {
        onSyncComplete(version, new RemoteIterator<>(ids, IDMap.CREATOR));
    }

    @Override
    public ClosableEnumeration onAttachmentsPulled(ClosableEnumeration attachments) throws RemoteException {
        SyncDataIterator<AttachmentInfo> result = onUpdateAttachment(new RemoteIterator<>(attachments, AttachmentInfo.CREATOR));
        return result != null ? new LocalEnumeration<>(result) : null;
    }

    @Override
    public void onServerItemsPulled(long version, ClosableEnumeration items) throws RemoteException {
        onUpdateData(version, new RemoteIterator<>(items, creator));
    }

    /**
     * Serves a local iterator of Jsonables as an enumeration of their JSON.
     */
    private static class LocalEnumeration<E extends Jsonable> extends ClosableEnumeration.Stub {
        private final SyncDataIterator<E> iterator;

        LocalEnumeration(SyncDataIterator<E> iterator) {
            this.iterator = iterator;
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public synchronized List<ParcelableJson> getNext(int size) throws RemoteException {
            List<ParcelableJson> list = new ArrayList<>();
            try {
                for (E item : iterator.getNext(size)) {
                    list.add(item.toJson());
                }
            } catch (JSONException e) {
                throw new RemoteException(e.getMessage());
            }
            return list;
        }

        @Override
        public long getCount() {
            return iterator.getCount();
        }

        @Override
        public synchronized void close() {
            iterator.close();
        }
    }

    /**
     * Reads an enumeration (possibly remote) as a local iterator of items built by the creator.
     * An item the creator rejects is skipped.
     */
    private static class RemoteIterator<E> implements SyncDataIterator<E> {
        private final ClosableEnumeration enumeration;
        private final Jsonable.Creator<E> creator;

        RemoteIterator(ClosableEnumeration enumeration, Jsonable.Creator<E> creator) {
            this.enumeration = enumeration;
            this.creator = creator;
        }

        @Override
        public boolean hasNext() {
            try {
                return enumeration != null && enumeration.hasNext();
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public List<E> getNext(int size) {
            List<E> list = new ArrayList<>();
            try {
                for (ParcelableJson json : enumeration.getNext(size)) {
                    try {
                        list.add(creator.createFromJson(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            return list;
        }

        @Override
        public long getCount() {
            try {
                return enumeration != null ? enumeration.getCount() : 0;
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void close() {
            try {
                if (enumeration != null) {
                    enumeration.close();
                }
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
