/*
 * Wraps a cursor so the cloud_path column reads as its parent directory, e.g. "/a/b.jpg" becomes
 * "/a"; null and one-character values pass through unchanged.
 */
package cn.dradaria.cloud.storage.provider;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.io.File;

class CloudPathCursor extends CursorWrapper {

    @Override
    public String getString(int columnIndex) {
        String value = super.getString(columnIndex);
        if ("cloud_path".equals(getColumnName(columnIndex))) {
            if (value != null && value.length() > 1) {
                return (new File(value)).getParent();
            }
        }
        return value;
    }

    public CloudPathCursor(Cursor cursor) {
        super(cursor);
    }
}
