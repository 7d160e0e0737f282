/*
 * Defines the provider's base content URI and the attachment_data URI built by appending that path
 * segment to it.
 */
package cn.dradaria.cloud.sync.attachment;

import android.net.Uri;

public class AttachmentQuery {

    public static final Uri BASE_URI = Uri.parse("content://com.talletia.cloud.syncservice");

    public static final Uri ATTACHMENT_DATA_URI = Uri.withAppendedPath(BASE_URI, "attachment_data");

}
