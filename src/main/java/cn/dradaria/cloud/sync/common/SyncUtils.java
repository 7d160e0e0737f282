/*
 * Builds the on-device cache directory for one attachment: the external storage root, a fixed
 * attachments folder, the md5 as a subfolder, then "upload" or "download" chosen by op.
 */
package cn.dradaria.cloud.sync.common;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class SyncUtils {
    public static final int UPLOAD = 1;
    public static final int DOWNLOAD = 2;

    /**
     *
     * @param md5 (maybe is empty)
     * @param op  see {@link #UPLOAD}
     */
    public static String getAttachmentCachePath(String md5, int op) {
        // An empty or null md5 becomes a fixed folder name so the path still has that segment. For
        // example, md5 "ab12" with UPLOAD ends in "attachments/ab12/upload".
        if (TextUtils.isEmpty(md5)) {
            md5 = "canNotNull";
        }

        switch (op) {
        case UPLOAD:
            return Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator
                + "com.talletia.cloud/attachments"+File.separator + md5 + File.separator + "upload";
        case DOWNLOAD:
            return Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator
                + "com.talletia.cloud/attachments"+File.separator + md5 + File.separator + "download";
        }
        // Any op other than UPLOAD or DOWNLOAD gives null.
        return null;
    }

}
