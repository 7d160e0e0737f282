/*
 * Holds the content of one sync item: an index row, plus structured data rows grouped in sets
 * keyed by server mime type. Both constructors first create one empty set for each server mime
 * type of every data config, so addStructured can only add known types. They then build the index
 * row from the config; the JSON constructor also fills the index and the rows from server JSON.
 * addStructured, loadCursor and loadFromJson each drop the cached digest, and getDigest rebuilds
 * it on demand.
 */
package cn.dradaria.cloud.syncsolution;

import android.content.ContentValues;
import android.database.Cursor;

import cn.dradaria.cloud.sync.common.SyncStructured;
import cn.dradaria.cloud.utils.DigestSignUtil;
import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncItemContent implements Jsonable {

    /**
     * Sets are created once and never removed, so values() holds one set for each known server
     * mime type.
     */
    private final Map<String, Set<SyncDataStructured>> structuredsByMimeType = new HashMap<>();
    private final SyncDataConfig config;
    private final IndexStructured indexStructured;

    private void loadStructuredArray(SyncDataStructured structured, JSONArray array) {
        int size = array.length();
        for (int i = 0; i < size; i++) {
            try {
                JSONObject json = array.getJSONObject(i);
                String serverMimeType = structured.getServerMimeType();
                // The first array element reuses the structured object passed in; each later
                // element gets a fresh one from its data config, so every element becomes its own
                // set entry instead of reinitialising one object.
                SyncDataStructured item = i == 0 ? structured : config.findDataConfigByMimeType(serverMimeType).structuredFromServerMimeType(serverMimeType);
                loadStructuredObject(item, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadStructuredObject(SyncDataStructured structured, JSONObject json) {
        structured.initData(json);
        addStructured(structured);
    }

    private void loadFromJson(ParcelableJson json) {
        digest = null;
        if (json == null) {
            return;
        }

        // Only the server mime types prepared by initStructuredSets are read, and other JSON keys
        // are ignored; adding rows in the loop changes the sets, not this key set.
        Set<String> keys = structuredsByMimeType.keySet();
        for (String serverMimeType : keys) {
            // findMimeType matches on the second key, which here is the server mime type.
            SyncDataConfig.MimeType mimeType = config.findMimeType(serverMimeType);
            SyncDataConfig.DataConfig dataConfig = config.findDataConfigByMimeType(serverMimeType);
            SyncDataStructured structured = dataConfig.structuredFromServerMimeType(serverMimeType);
            // Multiple types arrive as a JSON array of objects; single types arrive as a string
            // that is parsed into one JSONObject.
            if (mimeType.multiple) {
                JSONArray array = json.getJSONArray(serverMimeType);
                if (array != null && structured != null) {
                    loadStructuredArray(structured, array);
                }
            } else {
                try {
                    JSONObject object = new JSONObject(json.getString(serverMimeType));
                    if (structured != null) {
                        loadStructuredObject(structured, object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void initStructuredSets() {
        for (SyncDataConfig.DataConfig dataConfig : this.config.dataConfigs) {
            // One set for each second key; if two data configs share a server mime type, the later
            // put replaces the earlier empty set.
            for (String serverMimeType : dataConfig.mimeTypeSet.mimeTypes.secondKeySet()) {
                Set<SyncDataStructured> set = new HashSet<>();
                structuredsByMimeType.put(serverMimeType, set);
            }
        }
    }

    public SyncItemContent(SyncDataConfig config, long id, long version, int type) {
        this.config = config;
        initStructuredSets();
        // config.indexConfig has to be non-null, or construction throws NullPointerException.
        indexStructured = config.indexConfig.createStructured();
    }

    /**
     * The row is dropped silently when its server mime type is not a key of the map.
     */
    public void addStructured(SyncDataStructured structured) {
        // Any change drops the cached digest, so the next getDigest computes it again.
        digest = null;

        Set<SyncDataStructured> set = structuredsByMimeType.get(structured.getServerMimeType());

        if (set != null) {
            set.add(structured);
        }
    }

    /**
     * Counts the server mime types that hold at least one row: sets of sizes 0, 2 and 1 give 2.
     */
    public int countNonEmptySets() {
        int result = 0;
        for (Set<SyncDataStructured> set : structuredsByMimeType.values()) {
            if (set.size() > 0) {
                result++;
            }
        }
        return result;
    }


    /**
     * Null means not computed since the last change.
     */
    private String digest = null;

    public String getDigest() {
        synchronized (this) {
            if (digest == null) {
                // Builds pairs of server mime type and token, starting with the index row, and
                // signs the map with DigestSignUtil.
                Map<String, String> map = new HashMap<>();
                map.put(indexStructured.getServerMimeType(), indexStructured.getToken());
                for (Set<SyncDataStructured> set : structuredsByMimeType.values()) {
                    for (SyncStructured structured : set) {
                        String serverMimeType = structured.getServerMimeType();
                        map.put(serverMimeType, structured.getToken());
                    }
                }
                digest = DigestSignUtil.genSign(map);
            }
        }
        return digest;
    }

    public void loadCursor(Cursor cursor) {
        digest = null;
        indexStructured.initData(cursor);
    }

    @Override
    public ParcelableJson toJson() {
        ParcelableJson json = new ParcelableJson();
        // The index row's fields go at the top level of the JSON, next to one entry for each
        // non-empty server mime type; empty sets are left out.
        indexStructured.putDataToServerJsonObject(json);

        for (String serverMimeType : structuredsByMimeType.keySet()) {
            Set<SyncDataStructured> set = structuredsByMimeType.get(serverMimeType);
            // A multiple type with rows is written as a collection; a single type writes only the
            // first row its set's iterator returns, as a string.
            if (this.config.findMimeType(serverMimeType).multiple && set.size() > 0) {
                json.putCollection(serverMimeType, set);
            } else {
                if (set.size() > 0) {
                    SyncDataStructured structured = set.iterator().next();
                    json.putData(serverMimeType, structured.toString());
                }
            }
        }
        if (LogUtil.DEBUG) {
            LogUtil.d("content:" + json.toString());
        }
        return json;
    }

    public SyncItemContent(SyncDataConfig config, ParcelableJson json) throws JSONException {
        this.config = config;
        initStructuredSets();
        indexStructured = config.indexConfig.createStructured();
        // The index row is read from the same JSON object before the structured rows.
        indexStructured.initData(json);
        loadFromJson(json);
    }


    public Collection<Set<SyncDataStructured>> getStructuredSets() {
        return structuredsByMimeType.values();
    }

    public boolean hasData() {
        // True when the index row has any key or at least one data set is non-empty.
        return indexStructured.keys().hasNext() || countNonEmptySets() > 0;
    }

    public ContentValues fillContentValues(ContentValues values) {
        // Only the index row's fields are written here; SyncOperations writes the structured rows
        // separately.
        return indexStructured.putDataToLoaclContentValues(values);
    }
}
