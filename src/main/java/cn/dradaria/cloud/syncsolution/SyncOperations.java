/*
 * Turns one CloudSyncItem into ContentProvider insert operations queued on a SyncBatchOperation.
 * The index row goes first, then one insert for each structured row, whose back-reference column
 * points at the index insert's result. All of the work happens in the constructor, reached through
 * create, and one ContentValues buffer is reused for every row.
 */
package cn.dradaria.cloud.syncsolution;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import cn.dradaria.cloud.syncsolution.sync.SyncBatchOperation;

import java.util.Collection;
import java.util.Set;

public class SyncOperations {

    private final SyncBatchOperation batch;
    private final ContentValues values = new ContentValues();
    private boolean first = true;

    private SyncOperations(CloudSyncItem syncItem, SyncBatchOperation batchOperation) {
        batch = batchOperation;
        // Read before the index insert is added, so it equals the position that insert takes; with
        // 4 operations already queued for the authority, later rows refer back to index 4.
        final int backReference = batch.getOperationSize(syncItem.getConfig().indexConfig.uri.getAuthority());
        // 在操作队列上加入index插入操作
        syncItem.fillContentValues(values);
        // The index insert and the first data insert allow yielding; first is cleared after one
        // data insert, so later data inserts do not.
        ContentProviderOperation.Builder indexBuilder = newInsertBuilder(syncItem.getConfig().indexConfig.uri, true, true);
        // The index insert is added together with its item, while data rows go through add without
        // one.
        batch.addOperation(indexBuilder.withValues(values).build(), syncItem);
        addStructuredOperations(syncItem, backReference);
    }

    private void addBackReferenceOperation(SyncDataConfig.DataConfig dataConfig, int backReference) {
        // 在操作队列上生成结构化数据插入操作
        ContentProviderOperation.Builder itemBuilder = newInsertBuilder(dataConfig.uri, true, first);
        itemBuilder.withValues(values);
        itemBuilder.withValueBackReference(dataConfig.backReferenceColumn, backReference);

        first = false;
        batch.add(itemBuilder.build());
    }

    private void addStructuredOperations(CloudSyncItem syncItem, int backReference) {
        Collection<Set<SyncDataStructured>> sdsSets = syncItem.getStructuredSets();
        for (Set<SyncDataStructured> sdsSet : sdsSets) {
            for (SyncDataStructured structured : sdsSet) {
                // The shared buffer is cleared for each row so that it carries neither the index
                // row's fields nor the previous row's.
                values.clear();
                structured.putDataToLoaclContentValues(values);

                // When non-empty, the mime type set's name is the column that stores the row's
                // local mime type.
                String column = structured.getDataConfig().mimeTypeSet.name;
                if (!TextUtils.isEmpty(column)) {
                    values.put(column, structured.getLocalMimeType());
                }

                // Rows that produced no values add no insert.
                if (values.size() > 0) {
                    addBackReferenceOperation(structured.getDataConfig(), backReference);
                }
            }
        }
    }

    public static ContentProviderOperation.Builder newDeleteBuilder(Uri uri, boolean isSyncOperation, boolean yieldAllowed) {
        return ContentProviderOperation.newDelete(uri).withYieldAllowed(yieldAllowed);
    }

    public static ContentProviderOperation.Builder newInsertBuilder(Uri uri, boolean isSyncOperation, boolean yieldAllowed) {
        return ContentProviderOperation.newInsert(uri).withYieldAllowed(yieldAllowed);
    }

    public static SyncOperations create(CloudSyncItem syncItem, SyncBatchOperation batchOperation) {
        return new SyncOperations(syncItem, batchOperation);
    }
}
