package cn.dradaria.cloud.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects ContentProviderOperations per authority and applies each authority's list in one batch.
 */
public class BatchOperation {
    /** Operations one batch carries before it should be applied (providers yield every 500). */
    private static final int FULL_BATCH = 400;
    private final ContentResolver mResolver;
    private final Map<String, ArrayList<ContentProviderOperation>> mOperations = new LinkedHashMap<>();

    public BatchOperation(ContentResolver resolver) {
        mResolver = resolver;
    }

    /**
     * Returns the operation's position in its authority's list, which is also the position of its
     * result in innerexecute's list.
     */
    public int add(ContentProviderOperation operation) {
        String authority = operation.getUri().getAuthority();
        ArrayList<ContentProviderOperation> list = mOperations.get(authority);
        if (list == null) {
            list = new ArrayList<>();
            mOperations.put(authority, list);
        }
        list.add(operation);
        return list.size() - 1;
    }

    /** The operations queued for the authority so far: the back-reference index of the next one. */
    public int getOperationSize(String authority) {
        ArrayList<ContentProviderOperation> list = mOperations.get(authority);
        return list == null ? 0 : list.size();
    }

    public int size() {
        int size = 0;
        for (List<ContentProviderOperation> list : mOperations.values()) {
            size += list.size();
        }
        return size;
    }

    public boolean batchSizeEnough() {
        return size() >= FULL_BATCH;
    }

    /**
     * A copy: operations may be added while the authorities are executed.
     */
    protected List<String> getAuthoritys() {
        return new ArrayList<>(mOperations.keySet());
    }

    /**
     * Applies and removes the authority's pending operations. A failed batch is logged and rethrown
     * unchecked.
     */
    protected List<Uri> innerexecute(String authority) {
        List<Uri> uris = new ArrayList<>();
        ArrayList<ContentProviderOperation> list = mOperations.remove(authority);
        if (list == null || list.isEmpty()) {
            return uris;
        }
        try {
            for (ContentProviderResult result : mResolver.applyBatch(authority, list)) {
                uris.add(result.uri);
            }
        } catch (Exception e) {
            LogUtil.e("BatchOperation", "applyBatch " + authority + " failed: " + e);
            throw new RuntimeException("applyBatch " + authority + " failed", e);
        }
        return uris;
    }

    public void execute() {
        for (String authority : getAuthoritys()) {
            innerexecute(authority);
        }
    }
}
