/*
 * Ties a SyncStructured, built from a local and a server mime type and the MimeType's field map,
 * to the DataConfig whose table and back-reference column hold its rows.
 */
package cn.dradaria.cloud.syncsolution;

import cn.dradaria.cloud.sync.common.SyncStructured;

public class SyncDataStructured extends SyncStructured {

    private final SyncDataConfig.DataConfig dataConfig;

    public SyncDataStructured(SyncDataConfig.DataConfig dataConfig, String localMimeType, String serverMimeType, SyncDataConfig.MimeType mimeType) {
        super(localMimeType, serverMimeType, mimeType.fields);
        this.dataConfig = dataConfig;
    }

    public SyncDataConfig.DataConfig getDataConfig() {
        return dataConfig;
    }
}
