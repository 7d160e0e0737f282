/*
 * Holds the SyncDataConfig list that SyncService registers on creation; getConfigs returns that
 * same list instance.
 */
package cn.dradaria.cloud.syncsolution;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SyncModuleManager {

    private final List<SyncDataConfig> configs = new ArrayList<>();

    public SyncModuleManager(Context context) {

    }


    public List<SyncDataConfig> getConfigs() {
        return configs;
    }
}
