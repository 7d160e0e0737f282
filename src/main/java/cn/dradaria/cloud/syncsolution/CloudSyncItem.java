/*
 * Wraps a SyncItem around a SyncItemContent built from a SyncDataConfig, and passes
 * structured-row, digest, cursor, JSON and ContentValues calls straight to that content. One
 * constructor starts with empty content made from id, version and type. The other rebuilds the
 * content from the JSON the superclass has parsed, read back through getContent. The dirty flag
 * lives only here and changes only through setDirty.
 */
package cn.dradaria.cloud.syncsolution;

import android.content.ContentValues;
import android.database.Cursor;

import cn.dradaria.cloud.sync.common.SyncItem;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.util.Collection;
import java.util.Set;

import org.json.JSONException;

public class CloudSyncItem extends SyncItem {

    private SyncItemContent content;
    private final SyncDataConfig config;

    public CloudSyncItem(SyncDataConfig config, long id, long version, int type) {

        super(id, version, type);
        content = new SyncItemContent(config, id, version, type);
        this.config = config;
    }

    public CloudSyncItem(SyncDataConfig config, ParcelableJson json) throws JSONException {
        super(json);
        // Runs after super(json), so the content is built from whatever the superclass exposes
        // through getContent.
        content = new SyncItemContent(config, getContent());
        this.config = config;
    }

    public void addStructured(SyncDataStructured structured) {
        content.addStructured(structured);
    }

    public Collection<Set<SyncDataStructured>> getStructuredSets() {
        return content.getStructuredSets();
    }

    public SyncDataConfig getConfig() {
        return config;
    }

    public String getDigest() {
        return content.getDigest();
    }

    public void loadCursor(Cursor cursor) {
        content.loadCursor(cursor);
    }

    public boolean hasData() {
        return content.hasData();
    }

    private boolean dirty = false;

    public boolean isDirty() {
        return dirty;
    }

    @Override
    public String getModuleToken() {
        // Every item reports the same module token, whatever config it carries.
        return "contacts";
    }

    public ContentValues fillContentValues(ContentValues values) {
        return content.fillContentValues(values);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public ParcelableJson onToJson() {
        // The serialised form comes entirely from the content; the dirty flag is not written.
        return content.toJson();
    }

}
