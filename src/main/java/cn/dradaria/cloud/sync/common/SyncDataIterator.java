package cn.dradaria.cloud.sync.common;

import java.util.List;

/**
 * Local, batch-readable set of sync data; the in-process side of ClosableEnumeration.
 */
public interface SyncDataIterator<T> {

    boolean hasNext();

    List<T> getNext(int size);

    long getCount();

    void close();
}
