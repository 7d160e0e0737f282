/*
 * Returns the storage engine for a given type by delegating to CloudStorageEngine. The deprecated
 * one-argument form always picks ALI_PCS.
 */
package cn.dradaria.cloud.storage.common;

import android.content.Context;

public class CloudStorageFactory {

    public static CloudStorage get(Context context, StorageEngineType type) {
        return CloudStorageEngine.get(context, type);
    }

    @Deprecated
    public static CloudStorage get(Context context) {
        return get(context, StorageEngineType.ALI_PCS);
    }
}
