/*
 * Lets a caller start a collection and ask which data type it covers.
 */
package com.talletia.cloud.backup.presenter.dataCollector;

public interface DataCollectInterface {
    void startCollect();

    String getType();
}
