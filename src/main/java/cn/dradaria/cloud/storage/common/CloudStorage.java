/*
 * Extends the storage contract with remote file listing, either in one call or paged by token and
 * page size. It also adds a switch to a transfer screen from an activity and the engine's version
 * number.
 */
package cn.dradaria.cloud.storage.common;

import android.app.Activity;

import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.utils.SimpleListener;

public interface CloudStorage extends IStorage {

    void queryRemoteFileList(String filePath, String fileName, String type,
            SimpleListener<ListInfoRes> listener);

    void queryRemoteFileListByPage(String filePath, String fileName, String type, String pageToken,
            int pageSize, SimpleListener<ListInfoRes> listener);

    boolean switchToTransferPage(Activity activity, int type);

    int getStorageEngineVersion();
}
