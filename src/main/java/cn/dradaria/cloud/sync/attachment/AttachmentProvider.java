/*
 * Content provider for the attachment tables, whose schema comes from an XML config in the app
 * assets. It adds a whole-table delete on top of the inherited behavior.
 */
package cn.dradaria.cloud.sync.attachment;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.dradaria.cloud.common.provider.DBConfig;
import cn.dradaria.cloud.common.provider.NBProvider;
import cn.dradaria.cloud.utils.ContentUriUtil;
import cn.dradaria.cloud.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

public class AttachmentProvider extends NBProvider {

    @Override
    protected int delete(SQLiteDatabase database, DBConfig.Table table, Uri uri,
            String selection, String[] selectionArgs) {
        // deleteAll 为 true 时清空整张表
        if (ContentUriUtil.readBooleanQueryParameter(uri, "deleteAll", false)) {
            // The selection and its arguments are ignored here, and -1 is returned instead of a
            // row count, so callers cannot learn how many rows were removed.
            database.execSQL("DELETE FROM " + table.name);
            if (LogUtil.DEBUG)
                LogUtil.d("\u6e05\u7a7a\u8868\u9644\u4ef6\u8868--" + table.name);
            return -1;
        }
        return super.delete(database, table, uri, selection,
                selectionArgs);
    }

    @Override
    protected InputStream getConfigInputStream() throws IOException {
        return this.getContext().getAssets()
                .open("syncservice/attachment_database_config.xml");
    }

}
