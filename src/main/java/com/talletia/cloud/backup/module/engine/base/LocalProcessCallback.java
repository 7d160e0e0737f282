/*
 * Callback that receives a transfer item after local processing.
 */
package com.talletia.cloud.backup.module.engine.base;

import com.talletia.cloud.backup.module.entity.CloudTransItem;

public interface LocalProcessCallback {

    void onItemProcessed(CloudTransItem item);
}
