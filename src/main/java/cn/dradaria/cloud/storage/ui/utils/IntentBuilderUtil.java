/*
 * Builds intents for handing files to other apps. createViewIntent wraps a local path in a
 * FileProvider content URI with read and write grants, and getMimeTypeForCategory maps a numeric
 * file category to a MIME pattern.
 */
package cn.dradaria.cloud.storage.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import cn.dradaria.cloud.storage.common.provider.MediaFile;

import java.io.File;

/**
 * @description intent构建类
 */

public class IntentBuilderUtil {
    /**
     * @description 创建打开文件的intent
     */
    public static Intent createViewIntent(Context context, String filePath) {
        String type = MediaFile.getMimeTypeForFile(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri contentUri;
        // The authority is the package name plus ".FileProvider", so it must match this package's
        // declared provider or getUriForFile fails.
        String authority = context.getPackageName() + ".FileProvider";
        contentUri = FileProvider.getUriForFile(context, authority, file);
        // With no known MIME type, the intent carries neither data nor type, only ACTION_VIEW and
        // the grant flags.
        if (type != null) {
            intent.setDataAndType(contentUri, type);
        }
        return intent;
    }

    public static String getMimeTypeForCategory(int fileCategory) {
        String mimeType = "*/*";
        switch (fileCategory) {
            case 1:
                mimeType = "audio/*";
                break;
            case 0:
                mimeType = "text/plain";
                break;
            case 3:
                mimeType = "image/*";
                break;
            case 2:
                mimeType = "video/*";
                break;
        }

        return mimeType;
    }
}
