/*
 * Stores a rendered thumbnail Bitmap as a PNG under the app's external cache directory. The cloud
 * file is looked up in the storage database to get its block list, which becomes the directory
 * path. Files with no database row or with an empty block list are skipped silently.
 */
package cn.dradaria.cloud.storage.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.dradaria.cloud.storage.common.StorageEngineType;
import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.storage.provider.StorageDBManager;
import cn.dradaria.cloud.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

public class ThumbnailLoader {

    public static void saveThumbnail(Context context, StorageEngineType type, String path, int thumbnailType, int width,
            int height, Bitmap bitmap) {
        FileOutputStream outputStream = null;
        try {
            FileInfo fileInfo = StorageDBManager.queryCloudFile(context.getContentResolver(), type, path);
            if (fileInfo == null || TextUtils.isEmpty(fileInfo.blockList)) {
                return;
            }
            String thumbnailPath = buildThumbnailPath(context, fileInfo.blockList, thumbnailType, width, height);
            // Only the parent directories are created here. The file itself is named after the
            // height.
            File file = new File(FileUtil.getParent(thumbnailPath));
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    LogUtil.e("mkdirs error--path:" + file);
                    return;
                }
            }

            try {
                outputStream = new FileOutputStream(thumbnailPath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                // Nulling the stream after a successful close stops the finally block from closing
                // it a second time.
                outputStream = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Splits the block list into five-character directory levels, then appends the thumbnail type
     * twice, the width and the height. For example, blockList "abcdefghijkl" with type 1 at 200 by
     * 100 gives <cache>/ZteNetdisk/thumbnail/abcde/fghij/kl11/200/100, so the PNG is the file
     * "100" in the directory ".../kl11/200".
     */
    private static String buildThumbnailPath(Context context, String blockList, int type, int width, int height) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getExternalCacheDir());
        builder.append("/ZteNetdisk/thumbnail");
        int substringLen = 5;
        int len = blockList.length();
        int i = 0;
        while (i < len) {
            int end = i + substringLen;
            if (end > len) {
                end = len;
            }
            String block = blockList.substring(i, end);
            builder.append('/').append(block);
            i = end;
        }

        builder.append(type).append(type).append('/').append(width).append('/').append(height);
        return builder.toString();
    }

}
