/*
 * Storage contract that adds one setup step taking account info and a Bundle of options.
 */
package cn.dradaria.cloud.storage.common;

import android.os.Bundle;

import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;

public interface StorageEngine extends IStorage {

    void setupWithConfig(PCSAccountInfo pcsAccountInfo, Bundle bundle);

}
