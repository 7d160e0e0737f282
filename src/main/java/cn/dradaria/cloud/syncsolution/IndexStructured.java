/*
 * Pairs a SyncStructured, built from local and server mime types and a field map, with the
 * IndexConfig that created it, kept in a final field.
 */
package cn.dradaria.cloud.syncsolution;

import cn.dradaria.cloud.sync.common.SyncStructured;
import cn.dradaria.cloud.utils.DataType;
import cn.dradaria.cloud.utils.DoubleKeyMap;

public class IndexStructured extends SyncStructured {

    private final SyncDataConfig.IndexConfig indexConfig;

    public IndexStructured(SyncDataConfig.IndexConfig indexConfig, String localMimeType, String serverMimeType, DoubleKeyMap<String, String, DataType> fields) {
        super(localMimeType, serverMimeType, fields);
        this.indexConfig = indexConfig;
    }
}
